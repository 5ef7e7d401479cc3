/*
 * Receives video plugin install results for a VideoPluginPresenter passed in by the base receiver.
 * Each callback refreshes the presenter's view, but only when both the presenter and its view are
 * non-null. Upgrade checks and errors also report a result through VideoPlayerLauncher, even when
 * there is no view.
 */
package com.baidu.cloudenterprise.preview.video;

import android.os.Handler;

import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginResultReceiver;

class VideoPluginPresenter$InstallVideoPluginResultReceiver extends  VideoPluginResultReceiver<VideoPluginPresenter> {

        public VideoPluginPresenter$InstallVideoPluginResultReceiver(VideoPluginPresenter t,
                Handler handler) {
            super(t, handler);
        }

        @Override
        public void onUpgradeCheck(VideoPluginPresenter t,
                boolean hasUpdateVersion) {
            if(null != t && null != t.view) {
                t.view.resetDownLoadButton();
            }
            // Success is reported with error code -1 and isDownload false. The second argument
            // carries hasUpdateVersion here.
            new VideoPlayerLauncher().showPluginInstallResult(true, hasUpdateVersion, -1, false);
        }

        @Override
        public void onError(VideoPluginPresenter t, int errorCode,
                boolean isDownload, boolean isFirstInstall) {
            if(null != t && null != t.view) {
                t.view.resetDownLoadButton();
            }
            // On error, the second argument carries isFirstInstall instead, and the real error
            // code and download flag are passed through.
            new VideoPlayerLauncher().showPluginInstallResult(false, isFirstInstall, errorCode, isDownload);
        }

        @Override
        public void onProgress(VideoPluginPresenter t, int progress) {
            // The base class handles the progress first; then the view's bar is updated.
            super.onProgress(t, progress);
            if(null != t && null != t.view) {
                t.view.reSetDownLoadProgress(progress);
            }
        }
    }
