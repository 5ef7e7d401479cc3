/*
 * Posts and cancels the three notifications of an update download (downloading, finished and
 * failed), each under its own fixed ID, so a new post replaces the one with the same ID. Starting
 * a download cancels all three first, and the finished and failed posts cancel only the
 * downloading one before showing themselves. Each title is a format string resource filled with
 * the version string. Only the finished notice does something on tap, opening the saved APK in the
 * package installer; the other two carry an empty intent.
 */
package com.baidu.cloudenterprise.versionupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;

import java.io.File;

public class VersionNotifier {
    /**
     * 下载的通知
     */
    private static final int NOTIFICATION_ID_DOWNLOADING = 1010;
    /**
     * 下载完成的通知
     */
    private static final int NOTIFICATION_ID_FINISH = 1011;
    /**
     * 下载失败的通知
     */
    private static final int NOTIFICATION_ID_FAILED = 1012;
    /**
     * Looked up once in the constructor from the context passed there.
     */
    private NotificationManager notificationManager;
    /**
     * Each of these three holds the last notification built by its show method and is replaced on
     * every call.
     */
    Notification finishNotification;
    Notification failedNotification;
    Notification downloadingNotification;
    private final Context context;

    /**
     * A null context throws IllegalArgumentException, because the notification service is looked
     * up from it right away.
     */
    public VersionNotifier(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * tips is a format string resource filled with version.version; for instance, a pattern
     * "Downloading %s" with version "2.0" gives the title "Downloading 2.0".
     */
    public void showDownloadingNotification(Context c, int tips, Version version) {
        if (c == null || version == null) {
            throw new IllegalArgumentException();
        }
        // Clears finished or failed notices left by an earlier attempt before the new download is
        // shown.
        cancelNotifications();
        String title = String.format(c.getString(tips), version.version);
        // Not ongoing and auto-cancelled, so the user can swipe it away and a tap removes it.
        downloadingNotification = new NotificationCompat.Builder(c).setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(System.currentTimeMillis())
                .setContentIntent(createContentIntent(NOTIFICATION_ID_DOWNLOADING, null, c))
                .setContentTitle(title)
                .setContentText("").setOngoing(false).setAutoCancel(true).build();
        notificationManager.notify(NOTIFICATION_ID_DOWNLOADING, downloadingNotification);
    }

    /**
     * Unlike showDownloadingNotification, this leaves an older failed notice in place and cancels
     * only the downloading one.
     */
    public void showDownloadFinishedNotification(Context context, Version version, String savePath, int tips) {
        if (context == null || version == null) {
            throw new IllegalArgumentException();
        }
        String title = String.format(context.getString(tips), version.version);
        finishNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(System.currentTimeMillis())
                .setContentIntent(createContentIntent(NOTIFICATION_ID_FINISH, savePath, context))
                .setContentTitle(title)
                .setContentText(context.getString(R.string.download_apk_finish))
                .setOngoing(false).setAutoCancel(true)
                .build();
        notificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
        notificationManager.notify(NOTIFICATION_ID_FINISH, finishNotification);
    }

    public void showDownloadFailedNotification(Context context, Version version) {
        if (context == null || version == null) {
            throw new IllegalArgumentException();
        }
        String title = String.format(context.getString(R.string.apk_version_info), version.version);
        // The intent is built with the downloading ID, so tapping gives the same empty intent,
        // while the notice itself is posted under the failed ID.
        failedNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.stat_sys_download_anim1).setWhen(System.currentTimeMillis())
                .setContentIntent(createContentIntent(NOTIFICATION_ID_DOWNLOADING, null, context))
                .setContentTitle(title)
                .setContentText(context.getString(R.string.apk_download_failed))
                .setOngoing(false).setAutoCancel(true)
                .build();
        notificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
        notificationManager.notify(NOTIFICATION_ID_FAILED, failedNotification);
    }

    public void cancelNotifications() {
        notificationManager.cancel(NOTIFICATION_ID_DOWNLOADING);
        notificationManager.cancel(NOTIFICATION_ID_FAILED);
        notificationManager.cancel(NOTIFICATION_ID_FINISH);
    }

    /**
     * Only the downloading and finished IDs get an intent; any other ID returns null, which leaves
     * the notification with no tap action.
     */
    private PendingIntent createContentIntent(int notification_id, String savePath, Context context) {
        PendingIntent res = null;
        switch (notification_id){
            case NOTIFICATION_ID_DOWNLOADING:
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent
                // and replaces its extras.
                res = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case NOTIFICATION_ID_FINISH:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // savePath must not be null here, since new File(null) throws
                // NullPointerException.
                intent.setDataAndType(Uri.fromFile(new File(savePath)),
                        "application/vnd.android.package-archive");
                res = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }
        return res;
    }

}
