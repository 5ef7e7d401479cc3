/*
 * Adapts video plugin install results from the base receiver into calls on an
 * IVideoPluginInstallCallback and on the player launcher. Upgrade checks report success, errors
 * first show the install result and then report failure, and finishing opens the download dialog.
 */
package com.baidu.cloudenterprise.preview.video;

import android.os.Handler;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginResultReceiver;

public class OpenVideoResultReceiver extends VideoPluginResultReceiver {
    @Override
    public void onUpgradeCheck(Object object, boolean isUpgrade) {
        // Success is reported whatever isUpgrade holds; the object must be an
        // IVideoPluginInstallCallback or null, since the cast would otherwise throw.
        notifyInstallSucceeded((IVideoPluginInstallCallback) object);
    }

    @Override
    public void onError(Object object, int errorCode, boolean isNetworkError, boolean isUpgrade) {
        // The upgrade flag arrives in updateDownloadProgress as its netchange argument.
        updateDownloadProgress(errorCode, isNetworkError, isUpgrade);
        // Runs after the result is shown, so the callback hears of the failure last.
        onInstallFailed(object, isNetworkError);
    }

    public void onInstallFailed(Object object, boolean download) {
        notifyInstallFailed((IVideoPluginInstallCallback) object);
    }

    @Override
    public void onFinish() {
        showDownloadDialog();
    }

    public OpenVideoResultReceiver(IVideoPluginInstallCallback callback, Handler handler) {
        super(callback, handler);
    }

    public void notifyInstallFailed(IVideoPluginInstallCallback callback) {
        // A null callback is skipped without any report.
        if (null != callback) {
            callback.onFailure();
        }
    }

    public void notifyInstallSucceeded(IVideoPluginInstallCallback callback) {
        if (null != callback) {
            callback.onSuccess();
        }
    }

    public void updateDownloadProgress(int pv, boolean showdialog, boolean netchange) {
        VideoPlayerLauncher videoPlayerLauncher = new VideoPlayerLauncher();
        // The first argument is always false here; from onError, errorCode arrives as pv and the
        // network flag as showdialog.
        videoPlayerLauncher.showPluginInstallResult(false, netchange, pv, showdialog);
    }

    public void showDownloadDialog() {
        // Uses the application context rather than an activity.
        VideoPluginDownloadProgressActivity.showDownloadingVideoPluginDialog(CloudApplication.getInstance());
    }
}
