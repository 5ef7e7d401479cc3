/*
 * Posts, updates and cancels the app's status-bar notices through the system NotificationManager,
 * each kind under its own fixed notification id so a later call replaces or removes exactly the
 * notice an earlier call posted. Transfers follow a paired flow: the show-progress methods post an
 * ongoing notice and clear the matching completion notice, and the notify-complete methods post
 * the completion notice and clear the progress one. The static upload and download done flags
 * record which of the two states was last reached. Unzip results are the exception: each gets a
 * fresh id from a static counter, and every id is remembered so cancelAllNotifications can remove
 * them later. Tapping a notice runs a PendingIntent; the system treats two as the same when
 * request code and target match, ignoring extras, so FLAG_UPDATE_CURRENT rewrites the extras of
 * any earlier match.
 */
package com.baidu.cloudenterprise.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.WelcomeActivity;
import com.baidu.cloudenterprise.cloudfile.FileManagerDupFilesActivity;
import com.baidu.cloudenterprise.cloudfile.FileManagerFileNotExistActivity;
import com.baidu.cloudenterprise.cloudfile.FileManagerProgressActivity;
import com.baidu.cloudenterprise.cloudfile.OpenFileActivity;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerBroadcastBean;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.message.MessageNoticeActivity;
import com.baidu.cloudenterprise.preview.cloudunzip.UnzipErrorMessages;
import com.baidu.cloudenterprise.preview.cloudunzip.UnzipShowDialogActivity;
import com.baidu.cloudenterprise.preview.video.VideoPluginActivity;
import com.baidu.cloudenterprise.teamadmin.InviteesListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * Id for the next unzip result notice; showUnzipResult uses it and then increments it, so
     * results get 2003, 2004 and so on and stack instead of replacing one another.
     */
    private static int unzipNotificationId = 2003;
    /**
     * Every id handed out from unzipNotificationId, kept so cancelAllNotifications can remove the
     * unzip notices.
     */
    private static ArrayList<Integer> unzipNotificationIds = new ArrayList<Integer>();
    /**
     * True once a download has completed; showDownloadProgress sets it back to false. It is
     * static, so it is shared by every caller in the process.
     */
    private static boolean downloadDone = false;
    /**
     * Same as downloadDone, for uploads: notifyUploadComplete sets it and showUploadProgress
     * clears it.
     */
    private static boolean uploadDone = false;

    /**
     * Removes whichever notice was posted under notiId; any of the fixed ids used in this class,
     * or an unzip id, can be passed.
     */
    public static void cancelNotification(Context context, int notiId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notiId);
    }

    public static boolean getDownloadDone() {
        return downloadDone;
    }

    public static void setDownloadDone(boolean value) {
        downloadDone = value;
    }

    public static boolean getUploadDone() {
        return uploadDone;
    }

    public static void setUploadDone(boolean value) {
        uploadDone = value;
    }

    /**
     * Replaces the ongoing upload notice (1000) with a completion notice (1003). An empty message
     * means nothing to report: the progress notice is just removed and the done flag set. A null
     * message throws NullPointerException at the equals call.
     */
    public static void notifyUploadComplete(Context context, String message, int countFailed) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (message.equals("")) {
            notificationManager.cancel(1000);
            setUploadDone(true);
            return;
        }
        // Opens MainActivity on main tab 2, transfer tab 1, the same target and request code 0
        // that showUploadProgress uses.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("EXTRA_MAIN_TAB_INDEX_KEY", 2);
        notificationIntent.putExtra("EXTRA_TRANSFER_TAB_INDEX_KEY", 1);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setTicker(context.getText(R.string.upload_complete_normal))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setContentTitle(context.getText(R.string.statusbar_title_tickerText))
                .setContentText(message).setAutoCancel(true);
        // Any failure picks the failed icon: countFailed 3 gives stat_sys_failed, countFailed 0
        // gives stat_sys_complete.
        if (countFailed > 0) {
            notificationBuilder.setSmallIcon(R.drawable.stat_sys_failed);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.stat_sys_complete);
        }
        Notification notification = notificationBuilder.build();
        // The completion notice goes up before the progress notice is cancelled.
        notificationManager.notify(1003, notification);
        notificationManager.cancel(1000);
        setUploadDone(true);
    }

    /**
     * Download twin of notifyUploadComplete: ids 1001 (progress) and 1002 (done), transfer tab 0,
     * and request code 1, so its extras stay apart from the upload intent's.
     */
    public static void notifyDownloadComplete(Context context, String message, int countFailed) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (message.equals("")) {
            setDownloadDone(true);
            notificationManager.cancel(1001);
            return;
        }
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("EXTRA_MAIN_TAB_INDEX_KEY", 2);
        notificationIntent.putExtra("EXTRA_TRANSFER_TAB_INDEX_KEY", 0);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                1, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setTicker(context.getText(R.string.download_complete_normal))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setContentTitle(context.getText(R.string.statusbar_title_tickerText))
                .setContentText(message).setAutoCancel(true);
        if (countFailed > 0) {
            notificationBuilder.setSmallIcon(R.drawable.stat_sys_failed);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.stat_sys_complete);
        }
        Notification notification = notificationBuilder.build();
        notificationManager
                .notify(1002, notification);
        setDownloadDone(true);
        notificationManager.cancel(1001);
    }

    /**
     * Posts or refreshes the ongoing upload notice 1000; repeated calls with new text update it in
     * place. A null context does nothing.
     */
    public static void showUploadProgress(Context context, String title, String message) {
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("EXTRA_MAIN_TAB_INDEX_KEY", 2);
            notificationIntent.putExtra("EXTRA_TRANSFER_TAB_INDEX_KEY", 1);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_sys_upload)
                    .setTicker(
                            context.getText(R.string.statusbar_start_upload_tickerText))
                    .setWhen(0).setContentIntent(contentIntent)
                    .setContentTitle(title).setContentText(message)
                    .setOngoing(true).build();
            if (notificationManager != null) {
                notificationManager.notify(1000,
                        notification);
                setUploadDone(false);
                // 显示 正在上传 通知时，去掉 上传完成 通知（如果存在的话）
                notificationManager.cancel(1003);
            }
        }
    }

    /**
     * Download counterpart of showUploadProgress under id 1001. It also passes whether the
     * speed-up page should show and marks the launch as coming from a notice.
     */
    public static void showDownloadProgress(Context context, String title, String message, boolean showSpeedUpPage) {
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("EXTRA_MAIN_TAB_INDEX_KEY", 2);
            notificationIntent.putExtra("EXTRA_TRANSFER_TAB_INDEX_KEY", 0);
            notificationIntent.putExtra("extra_is_from_notification", true);
            notificationIntent.putExtra("EXTRA_SPEED_UP_SHOW", showSpeedUpPage);
            // Request code 1 with FLAG_UPDATE_CURRENT means each call overwrites the extras, so
            // showSpeedUpPage from the latest call is the value delivered on tap.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    1, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_sys_download)
                    .setTicker(
                            context.getText(R.string.statusbar_start_downloading_tickerText))
                    .setWhen(0).setContentIntent(contentIntent)
                    .setContentTitle(title).setContentText(message)
                    .setOngoing(true).build();
            if (notificationManager != null) {
                notificationManager.notify(1001,
                        notification);
                setDownloadDone(false);
                // 显示 正在下载 通知时，去掉 下载完成 通知（如果存在的话）
                notificationManager.cancel(1002);
            }
        }
    }

    /**
     * Posts the file-name hint under id 1009 and cancels that same id straight after, so the
     * notice is left showing only between those two calls.
     */
    public static void showUploadHint(Context context, String fileNames) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_upload_anim1)
                .setWhen(0).setContentIntent(contentIntent)
                .setContentTitle(null).setContentText(fileNames).setAutoCancel(true).build();
        if (notificationManager != null) {
            notificationManager.notify(1009,
                    notification);
            notificationManager.cancel(1009);
        }
    }

    /**
     * Shows a new-message notice opening MessageNoticeActivity with msgType in its extras. A null
     * context or empty message does nothing.
     */
    public static void showNewMessage(Context context, String message, int msgType) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        String title = context.getResources().getString(R.string.you_has_new_msgs);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MessageNoticeActivity.class);
        notificationIntent.putExtra("msg_type_key", msgType);
        // R.string.app_name is only used here as a request code number; several methods share it,
        // and intents for different activities still get separate PendingIntents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0)
                .setContentIntent(contentIntent).setContentTitle(title)
                .setContentText(message).setOngoing(false).setAutoCancel(true)
                .build();
        // Cancelling first removes any earlier message notice, so the new one is posted fresh
        // under 1016 rather than updating the old one.
        notificationManager.cancel(1016);
        notificationManager.notify(1016, notification);
    }

    /**
     * Shows a high-priority alert with two action buttons. On API levels below Jelly Bean the
     * method does nothing, so callers must not rely on the notice appearing.
     */
    @SuppressLint("NewApi")
    public static void showFlowAlert(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String title = context.getString(R.string.alert_title);

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Main tab 3, and the from_flow_alert_notification marker lets MainActivity tell this
            // launch apart from other ones.
            notificationIntent.putExtra("EXTRA_MAIN_TAB_INDEX_KEY",
                    3);
            notificationIntent.putExtra("from_flow_alert_notification",
                    "from_flow_alert_notification");
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The two buttons send broadcasts with distinct actions, so a receiver can tell which
            // one was pressed; the body tap still opens MainActivity.
            Intent leftIntent = new Intent("com.baidu.cloudenterprise.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_LEFT");
            Intent rightIntent = new Intent(
                    "com.baidu.cloudenterprise.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_RIGHT");
            PendingIntent pendingLeftIntent = PendingIntent.getBroadcast(context, 0, leftIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Request codes 0 and 1 keep the two broadcast PendingIntents separate.
            // FLAG_CANCEL_CURRENT drops the previous right-button intent before a new one is made.
            PendingIntent pendingRightIntent = PendingIntent.getBroadcast(context, 1, rightIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_sys_download_anim1)
                    .setTicker(context.getString(R.string.wifi_dialog_contents_conniction_change))
                    .setContentTitle(title)
                    .setStyle(
                            new NotificationCompat.BigTextStyle().bigText(context
                                    .getString(R.string.wifi_dialog_contents_conniction_change)))
                    .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .addAction(R.drawable.notification_action_confirm,
                            context.getString(R.string.wifi_dialog_start_wifi_only), pendingLeftIntent)
                    .addAction(R.drawable.notification_action_cancel,
                            context.getString(R.string.wifi_dialog_continue), pendingRightIntent)
                    .build();
            // Cancel then notify on 1004, so repeated alerts replace each other.
            notificationManager.cancel(1004);
            notificationManager.notify(1004, notification);
        }
    }

    /**
     * Removes only the flow alert posted by showFlowAlert.
     */
    public static void cancelFlowAlert(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1004);
        }
    }

    /**
     * Clears all four transfer notices, progress and completion for upload and download. The done
     * flags are left unchanged.
     */
    public static void cancelTransferNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1000);
        notificationManager.cancel(1001);
        notificationManager.cancel(1002);
        notificationManager.cancel(1003);
    }

    /**
     * Removes every unzip result id recorded so far, plus the two cloud-file notices and the
     * invitees notice. Transfer, file-manager, video-plugin and ongoing notices are left.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (unzipNotificationIds != null && unzipNotificationIds.size() > 0) {
            for (Integer nId : unzipNotificationIds) {
                notificationManager.cancel(nId);
            }
        }
        notificationManager.cancel(2001);
        notificationManager.cancel(2002);
        notificationManager.cancel(3001);
    }

    /**
     * Posts a persistent notice under id 30001 that opens WelcomeActivity. Both title and message
     * must be non-empty, or nothing is shown.
     */
    public static void showOngoingNotice(Context context, String title, String message) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download_anim1)
                .setTicker(context.getText(R.string.app_name)).setWhen(0)
                .setContentIntent(contentIntent).setContentTitle(title)
                .setContentText(message).setOngoing(true).build();
        if (notificationManager != null) {
            notificationManager.cancel(30001);
            notificationManager.notify(30001,
                    notification);
        }
    }

    /**
     * Posts the running file-manager task under id 10000, text formatted as a percent: progress 45
     * shows "45%". The task type and progress also go into the intent for
     * FileManagerProgressActivity.
     */
    public static void showFileManagerProgress(Context context, String title, int progress,
            int taskType) {
        if (context == null || TextUtils.isEmpty(title)) {
            return;
        }

        String strProgress = progress + "%";
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, FileManagerProgressActivity.class);
        intent.putExtra("extra_file_manager_task_type", taskType);
        intent.putExtra("extra_file_manager_progress", progress);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                .setContentTitle(title).setContentText(strProgress).setOngoing(true)
                .setAutoCancel(true).build();

        // Removes any previous done notice (10001) before the progress one is posted or updated;
        // later calls update 10000 in place.
        notificationManager.cancel(10001);
        notificationManager.notify(10000, notification);
    }

    /**
     * Replaces the file-manager progress notice with a done notice under 10001 and empty text.
     * Task type -1 goes into the intent.
     */
    public static void showFileManagerDone(Context context, String title) {
        if (context == null || TextUtils.isEmpty(title)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, FileManagerProgressActivity.class);
        intent.putExtra("extra_file_manager_task_type",
                -1);
        // Same request code and activity as showFileManagerProgress, so this also rewrites that
        // PendingIntent's extras to task type -1.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                .setContentTitle(title).setContentText("").setOngoing(false)
                .setAutoCancel(true).build();

        notificationManager.cancel(10001);
        notificationManager.cancel(10000);
        notificationManager.notify(10001,
                notification);
    }

    /**
     * Posts a failure notice under 10002 and clears the progress notice 10000. The failure kind in
     * bean picks which screen a tap opens.
     */
    public static void showFileManagerFailure(Context context, String title, String message,
            FileManagerBroadcastBean bean) {
        if (context == null || TextUtils.isEmpty(title)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // With no bean the intent names no activity, so tapping the notice opens no screen of this
        // app.
        if (bean == null) {
            intent = new Intent();
        } else if (bean.failedType == 4) {
            intent = new Intent(context, FileManagerFileNotExistActivity.class);
            intent.putExtra("extra_file_manager_failed_count", bean.failedCount);
        } else if (bean.failedType == 2) {
            intent = new Intent(context, FileManagerDupFilesActivity.class);
            intent.putExtra("extra_from_notification", true);
        } else {
            intent = new Intent(context, FileManagerFileNotExistActivity.class);
            intent.putExtra("extra_file_manager_failed_count", bean.failedCount);
            intent.putExtra("extra_from_notification", true);
        }
        // Task details and SINGLE_TOP are added only when a bean exists, whichever branch built
        // the intent.
        if (bean != null) {
            intent.putExtra("extra_file_manager_task_type", bean.taskType);
            intent.putExtra("extra_file_manager_task_id", bean.taskId);
            intent.putExtra("extra_file_manager_failed_type", bean.failedType);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                .setContentTitle(title).setContentText(message).setOngoing(false)
                .setAutoCancel(true).build();

        // The done notice 10001 is left in place; only the progress notice is removed.
        notificationManager.cancel(10000);
        notificationManager.notify(10002, notification);
    }

    /**
     * Removes all three file-manager notices: progress, done and failure.
     */
    public static void cancelFileManagerNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(10000);
        notificationManager.cancel(10001);
        notificationManager.cancel(10002);
    }

    /**
     * Looks up the stored unzip task with the given id and posts its result under a new id each
     * call. statusCode 0 means success; any other value is an error.
     */
    public static void showUnzipResult(Context context, String taskId, int statusCode) {
        if (context == null || TextUtils.isEmpty(taskId)) {
            return;
        }

        // Missing or empty task info means there is nothing to describe, so no notice is shown.
        String taskStr = ConfigStore2.getInstance().getString("unzip_file_task_info");
        if (TextUtils.isEmpty(taskStr)) {
            return;
        }

        // ';'-separated JSON objects, one per unzip task
        String[] infos = taskStr.split(";");
        JSONObject obj = null;
        int type = 0;
        String path = "";
        String subPath = "";
        long size = 0;
        String tid = "";
        long ownerUk = 0;
        long toUk = 0;
        // Stops at the first entry whose taskid equals taskId. Keys missing from that entry keep
        // their defaults of 0 or "". An entry that is not valid JSON is skipped by the catch and
        // the loop goes on. For example, with
        // "{\"taskid\":\"a\",\"path\":\"/x.zip\"};{\"taskid\":\"b\"}" and taskId "a", tid is "a",
        // path is "/x.zip", and type and size stay 0.
        for (String info : infos) {
            try {
                obj = new JSONObject(info);
                if (obj.has("taskid") && obj.getString("taskid").equals(taskId)) {
                    tid = obj.getString("taskid");
                    if (obj.has("type")) {
                        type = obj.getInt("type");
                    }
                    if (obj.has("path")) {
                        path = obj.getString("path");
                    }
                    if (obj.has("subPath")) {
                        subPath = obj.getString("subPath");
                    }
                    if (obj.has("size")) {
                        size = obj.getLong("size");
                    }
                    if (obj.has("ownerUk")) {
                        ownerUk = obj.getLong("ownerUk");
                    }
                    if (obj.has("toUk")) {
                        toUk = obj.getLong("toUk");
                    }
                    break;
                }
            } catch (JSONException e) {
                e.getMessage();
            }
        }

        String taskDescription = "taskid = " + tid + " type: " + type + " path: " + path
                + " subPath: " + subPath + " size: " + size
                + " product: " + " ownerUk: " + ownerUk + " toUk: " + toUk;

        // No matching entry leaves tid empty, and a match without a path cannot be named in the
        // message, so either way nothing is posted.
        if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(path)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (statusCode == 0) {
            String title = context.getString(R.string.unzip_file_list_done_notification_title);
            String message = context.getString(R.string.unzip_file_done_notification_content,
                    FileUtils.getFileName(path));

            // Everything parsed from the stored task goes to UnzipShowDialogActivity, so it can
            // show the result without reading the stored string again. The notice's id is the
            // request code, so a later notice doesn't overwrite this one's extras.
            Intent intent = new Intent(context, UnzipShowDialogActivity.class);
            intent.putExtra("key_show_type", type);
            intent.putExtra("extra_key_path", path);
            intent.putExtra("extra_key_subpath", subPath);
            intent.putExtra("extra_key_size", size);
            intent.putExtra("extra_key_owner_uk", ownerUk);
            intent.putExtra("extra_key_to_uk", toUk);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // unzipNotificationId is used both as the notification id and as the request code.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    unzipNotificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                    .setContentTitle(title).setContentText(message).setOngoing(false)
                    .setAutoCancel(true).build();
            notificationManager.notify(unzipNotificationId, notification);
        } else {
            // UnzipErrorMessages maps statusCode to a string resource, given unzip_file_list_error
            // as the other argument. The message still names the archive through its file name.
            String title = context.getString(UnzipErrorMessages.getErrorMessage(statusCode,
                    R.string.unzip_file_list_error));
            String message = context.getString(R.string.unzip_file_done_notification_content,
                    FileUtils.getFileName(path));

            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The error notice opens MainActivity with the shared app_name request code, unlike
            // the success notice, which uses its own code.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    R.string.app_name, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                    .setContentTitle(title).setContentText(message).setOngoing(false)
                    .setAutoCancel(true).build();
            notificationManager.notify(unzipNotificationId, notification);
        }
        // Both branches reach here, so each shown result records its id and moves the counter on
        // by one.
        unzipNotificationIds.add(unzipNotificationId);
        unzipNotificationId++;
    }

    /**
     * Shows one of two mutually exclusive cloud-file notices. Each branch cancels the other's id
     * first, so at most one of 2001 and 2002 is up at a time.
     */
    public static void showCloudFileNotice(Context context, String title, String message, boolean inMainPage, String path, long ownerUk) {
        if (context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // In the main page the notice is ongoing and not auto-cancelled, so it stays until
        // cancelled by id (cancelAllNotifications covers 2001).
        if (inMainPage) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    R.string.app_name, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                    .setContentTitle(title).setContentText(message).setOngoing(true)
                    .setAutoCancel(false).build();

            notificationManager.cancel(2002);
            notificationManager.notify(2001, notification);
        } else {
            // Outside the main page, tapping opens OpenFileActivity for path and ownerUk, and the
            // notice dismisses itself.
            Intent intent = new Intent(context, OpenFileActivity.class);
            intent.putExtra("extra_path", path);
            intent.putExtra("extra_owner_uk", ownerUk);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    R.string.app_name, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                    .setContentTitle(title).setContentText(message).setOngoing(false)
                    .setAutoCancel(true).build();

            notificationManager.cancel(2001);
            notificationManager.notify(2002, notification);
        }
    }

    /**
     * Starts the video-plugin notice 1013 with a "downloading" text and clears any earlier
     * install-failure notice 1015. Its intent names no activity, so tapping only dismisses it. A
     * null context throws IllegalArgumentException.
     */
    public static void showVideoPluginDownloading(Context context, int titleId) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(titleId);
        String message = context.getString(R.string.video_plugin_downloading);
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                .setContentTitle(title).setContentText(message).setOngoing(false)
                .setAutoCancel(true).build();

        notificationManager.notify(1013, notification);
        notificationManager.cancel(1015);
    }

    /**
     * Updates notice 1013 in place with the percent, for example progress 70 shows "70%", and from
     * now on a tap opens VideoPluginActivity. There is no null check here, so context must be
     * non-null.
     */
    public static void updateVideoPluginProgress(Context context, int titleId, int progress) {
        String title = context.getString(titleId);
        String message = progress + "%";
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, VideoPluginActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.string.app_name, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                .setContentTitle(title).setContentText(message).setOngoing(false)
                .setAutoCancel(true).build();

        notificationManager.notify(1013, notification);
    }

    /**
     * Removes the video-plugin progress notice 1013.
     */
    public static void cancelVideoPluginNotification(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1013);
    }

    /**
     * The progress notice 1013 is always removed. Only when failed is a failure notice posted
     * under 1015; success leaves no notice.
     */
    public static void showVideoPluginInstallResult(Context context, boolean failed) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (failed) {
            String title = context.getString(R.string.notification_download_video_player_plugin_apk);
            Intent intent = new Intent(context, VideoPluginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    R.string.app_name, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(context.getString(R.string.video_plugin_install_failed_notification))
                    .setOngoing(false)
                    .setAutoCancel(true).build();

            notificationManager.notify(1015, notification);
        }
        notificationManager.cancel(1013);
    }

    /**
     * Posts the invitees notice under 3001, opening InviteesListActivity; cancel then notify
     * replaces any earlier one. A null context does nothing.
     */
    public static void showInviteesNotice(Context context) {
        if (context == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, InviteesListActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(0).setContentIntent(contentIntent)
                .setContentTitle(context.getString(R.string.notify_invitees_title))
                .setContentText(context.getString(R.string.notify_invitees_content))
                .setOngoing(false).setAutoCancel(true).build();
        notificationManager.cancel(3001);
        notificationManager.notify(3001, notification);
    }

}
