/*
 * Callback for a video plugin install started from the file list. onStart and onSuccess do the
 * same thing: open the file remotely through a new FileOpener with its path, creation time, size
 * and URL. onFailure hands the file back to previewHelper.openVideoFile with this same object as
 * the callback.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.preview.FileOpener;
import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;

class VideoPluginInstallCallback implements IVideoPluginInstallCallback {

    final BaseFileListFragment fragment;
    final String path;
    final FileWrapper file;
    final VideoPlayerLauncher previewHelper;

    VideoPluginInstallCallback(BaseFileListFragment fragment, String path,
            FileWrapper file, VideoPlayerLauncher previewHelper) {
        this.fragment = fragment;
        this.path = path;
        this.file = file;
        this.previewHelper = previewHelper;
    }

    @Override
    public void onStart() {
        FileOpener fileOpener = new FileOpener();
        // Uses the application context rather than the fragment's.
        fileOpener.openRemoteFile(BaseApplication.getContext(),
                path, file.getCreateTime(),
                file.getSize(), file.getUrl());
    }

    @Override
    public void onSuccess() {
        FileOpener fileOpener = new FileOpener();
        fileOpener.openRemoteFile(BaseApplication.getContext(),
                path, file.getCreateTime(),
                file.getSize(), file.getUrl());
    }

    @Override
    public void onFailure() {
        previewHelper.openVideoFile(BaseApplication.getContext(),
                file, this);
    }
}
