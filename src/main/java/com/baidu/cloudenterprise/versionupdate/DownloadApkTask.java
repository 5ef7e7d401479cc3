/*
 * Runs on a worker thread started by VersionUpdateManager.startDownload and downloads the new
 * version's APK, then either opens the installer or reports failure. run calls downloadApk and
 * checks that the saved file exists and has the same package name and signatures as the installed
 * app. If it does, run posts a finished notification, opens the package installer and sends
 * message 102 to the handler. Otherwise it deletes any rejected file and sends message 100 with
 * the Version, which UpdateHandler turns into a failed notification.
 */
package com.baidu.cloudenterprise.versionupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.versionupdate.io.VersionApi;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;

import org.json.JSONException;

/** 下载Apk任务，主要用于下载新版本文件；*/
class DownloadApkTask implements Runnable {
    final VersionUpdateManager manager;
    final Version version;                      // 新版本信息
    final Handler handler;
    final VersionNotifier notifier;       // 通知管理器
    final Context context;

    DownloadApkTask(VersionUpdateManager versionUpdateManager, Version newVersion, Handler updateHandler, VersionNotifier versionNotifier, Context resourceContext) {
        this.manager = versionUpdateManager;
        this.version = newVersion;
        this.handler = updateHandler;
        this.notifier = versionNotifier;
        this.context = resourceContext;
    }

    @Override
    public void run() {
        // Null when no path came back, for example after an IOException, a key or JSON error, or
        // three RemoteExceptions.
        String saveFile = downloadApk(version, handler);
        String downloadInfo = "url=" + version.url;
        if (!TextUtils.isEmpty(saveFile)) {
            File file = new File(saveFile);
            // A file that exists but fails the package-name or signature check takes the failure
            // branch, so only a matching build reaches the installer.
            if (file.exists() && isSignedAsInstalledApp(saveFile)) {
                notifier.showDownloadFinishedNotification(context, version, saveFile, R.string.apk_version_info);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(saveFile)), "application/vnd.android.package-archive");
                context.startActivity(intent);
                // 102 only makes UpdateHandler clear the downloading flag, and the file stays on
                // disk for the installer.
                handler.sendEmptyMessage(102);
            } else {
                if (file.exists()) {
                    // Removes the rejected file so it cannot be opened later from the cache
                    // folder.
                    file.delete();
                }
                sendInstallMessage(version);
            }
        } else {
            sendInstallMessage(version);
        }
    }

    /**
     * Returns true only when the archive parses, has at least one signature, names this app's
     * package, and its signature array equals the installed app's element by element; if the
     * installed package is not found, it also returns false.
     */
    private boolean isSignedAsInstalledApp(String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 下载最新版本apk；
     * @return 返回新版本文件本地地址；
     */
    private String downloadApk(Version version, Handler handler) {
        String apkPath = null;
        VersionApi versionApi = new VersionApi(AccountManager.getInstance().getUserName(), AccountManager.getInstance().getStoken(),
                AccountManager.getInstance().getCompanyId());
        // Counts RemoteException retries: the first failure makes it 1, the second 2, and the
        // third 3, which stops the loop, so there are at most three attempts.
        int count = 0;
        while (true) {
            try {
                apkPath = versionApi.requestWithParams(version.url, manager.downloadPath, VersionUpdateManager.CACHE_APK_SUFFIX);
                break;
            } catch (IOException e) {
                // 101 makes UpdateHandler show a network-error toast; apkPath stays null, so run
                // then also sends 100.
                handler.sendEmptyMessage(101);
                break;
            } catch (RemoteException e) {
                String errorMessage = "未下完整，重试第" + count + "次";
                if (++count >= 3)
                    break;

            } catch (UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException | KeyManagementException e) {
                // Key, TLS or JSON errors end the loop at once, with no retry.
                break;
            }
        }
        return apkPath;
    }

    /**
     * what 100, with the Version as obj, is the failure signal that UpdateHandler reads.
     */
    private void sendInstallMessage(Version version) {
        Message message = new Message();
        message.what = 100;
        message.obj = version;
        handler.sendMessage(message);
    }
}
