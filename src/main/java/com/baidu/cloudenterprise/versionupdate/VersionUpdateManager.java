/*
 * Drives the version update: checkUpdate passes the VersionChecker result back through a
 * ResultReceiver to the stored callback, and showUpdateDialog prepares the download folder and
 * shows the update prompt. startDownload then runs DownloadApkTask on a new thread.
 * showUpdateDialog or clearDownload sets downloadPath, and the task reads it, so the dialog must
 * come before a download. The static downloading flag blocks a second download across all
 * instances until UpdateHandler clears it, and clearDownload deletes the cached APK.
 */
package com.baidu.cloudenterprise.versionupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.versionupdate.io.VersionChecker;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.io.File;

public class VersionUpdateManager {
    /**
     * new Handler() binds to the constructing thread's Looper, and results arrive on that thread.
     * The check's result code and data are passed on as they come.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            resultCallback.receiveResult(resultCode, resultData);
        }
    };
    //缓存apk的后缀名
    static final String CACHE_APK_SUFFIX = File.separator + "baiduyuncache.apk";
    /**
     * Static, so every manager shares it; set in startDownload and cleared by UpdateHandler on
     * messages 100 and 102.
     */
    static boolean downloading = false;
    /**
     * Absolute path of the .apk folder; clearDownload joins it with CACHE_APK_SUFFIX to find the
     * cached file, and the task passes both to VersionApi.
     */
    String downloadPath;
    ICheckUpdateResult resultCallback;

    /**
     * 获取新版本文件下载目录；
     */
    private File getDownloadDir() {
        // Builds <external storage>/Android/data/<package>/cache/.apk, for example
        // .../Android/data/com.x/cache/.apk for package com.x.
        File androidDir = new File(Environment.getExternalStorageDirectory(), "Android");
        File dataDir = new File(androidDir, "data");
        File packageNameDir = new File(dataDir, CloudApplication.getContext().getPackageName());
        File cacheDir = new File(packageNameDir, "cache");
        File apkDir = new File(cacheDir, ".apk");
        // Each level is created if missing; if either mkdirs call fails, null is returned and
        // callers treat that as storage being unavailable.
        if ((cacheDir.exists() || cacheDir.mkdirs()) && (apkDir.exists() || apkDir.mkdirs())) {
            return apkDir;
        }

        return null;
    }

    /**
     * 弹出更新版本的dialog；
     */
    public void showUpdateDialog(final Activity activity, final Version version) {
        // A missing or finishing activity cannot host a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final File dir = getDownloadDir();
        if (dir == null) {
            ToastUtils.showToast(R.string.update_version_failed_mount_sdcard);
            return;
        }

        // Stored so that DownloadApkTask and clearDownload can read it later.
        downloadPath = dir.getAbsolutePath();
        String downloadPathInfo = "downloadpath=" + downloadPath;
        String forceUpdateInfo = "force_update=" + version.forceUpdate;

        BaseDialogBuilder builder = new BaseDialogBuilder();
        StringBuffer stringBuffer = new StringBuffer();
        // The message is the formatted version line, then a CRLF, then version.detail.
        stringBuffer.append(String.format(activity.getString(R.string.check_version), version.version));
        stringBuffer.append("\r\n");
        stringBuffer.append(version.detail);
        // A null or empty title falls back to the new_version string.
        String titile = TextUtils.isEmpty(version.title) ? activity.getString(R.string.new_version) : version.title;
        // forceUpdate 1 uses the builder's dialog that takes only the update_now label; any other
        // value adds the wait-for-next-version button.
        Dialog dialog = version.forceUpdate == 1 ? builder.createMessageDialog3(activity, titile, stringBuffer.toString(), activity.getString(R.string.update_now))
                : builder.createMessageDialog(activity, titile, stringBuffer.toString(), activity.getString(R.string.update_now),
                activity.getString(R.string.waitfor_next_version));

        builder.setListener(new UpdateDialogListener(this, activity, version));
        // On a forced update, closing this dialog by any route closes the application.
        dialog.setOnDismissListener(new UpdateDismissListener(this, version));
    }

    /**
     * 开始下载新版本文件；
     * @param version 需要更新的版本
     * @param handler 下载之后回调
     */
    final void startDownload(Context context, Version version, Handler handler) {
        // Blocks a parallel download; the flag stays true until UpdateHandler gets 100 or 102.
        if (downloading) {
            return;
        }
        downloading = true;
        // The same notifier goes to the task, so it can post the finished notice later.
        VersionNotifier bdNotification = new VersionNotifier(context);
        bdNotification.showDownloadingNotification(context, R.string.download_apk, version);
        // The task runs off the calling thread, and its results come back only as handler
        // messages.
        new Thread(new DownloadApkTask(this, version, handler, bdNotification, context)).start();
    }

    /**
     * 清除下载的缓存
     * @param fromDwonloadActivity 为true时同时取消下载状态通知；
     */
    public void clearDownload(Context context, boolean fromDwonloadActivity) {
        // true cancels all three notifications; false leaves them in place.
        if (fromDwonloadActivity) {
            VersionNotifier bdNotification = new VersionNotifier(context);
            bdNotification.cancelNotifications();
        }
        // If no dialog has run yet, the path is recomputed; a null folder means there is nothing
        // to delete.
        if (TextUtils.isEmpty(downloadPath)) {
            File file = getDownloadDir();
            if (file == null) {
                return;
            }
            downloadPath = file.getAbsolutePath();
        }
        File cacheDir = new File(downloadPath);
        File caheFile = new File(downloadPath + CACHE_APK_SUFFIX);
        // Only the single cached APK file is deleted, and the folder stays.
        if (cacheDir.exists() && caheFile.exists()) {
            caheFile.delete();
        }
    }

    /**
     * 检测是否需要更新；
     */
    public void checkUpdate(ICheckUpdateResult r, Context context) {
        // Stored before the check so that the ResultReceiver can forward to it; a later call
        // replaces the earlier callback.
        resultCallback = r;
        VersionChecker.checkVersion(new ApiParams(context, resultReceiver));
    }
}
