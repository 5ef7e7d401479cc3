/*
 * Callback for a video plugin install started from UnzipFileListFragment. Starting or succeeding
 * opens the file as a remote file through FileOpener, using filePath and the wrapper's creation
 * time, size and URL. Failing asks the VideoPlayerLauncher to open the video again with this same
 * callback.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.preview.FileOpener;
import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;

class UnzipVideoPluginInstallCallback implements IVideoPluginInstallCallback {
    final UnzipFileListFragment fragment;
    final String filePath;
    final FileWrapper fileWrapper;
    final VideoPlayerLauncher previewLauncher;

    UnzipVideoPluginInstallCallback(UnzipFileListFragment cunzipfilelistfragment, String s, FileWrapper filewrapper, VideoPlayerLauncher cloudvideoplayerlauncher) {
        fragment = cunzipfilelistfragment;
        filePath = s;
        fileWrapper = filewrapper;
        previewLauncher = cloudvideoplayerlauncher;
    }

    @Override
    public void onFailure() {
        // Passing this object back means that a further failure calls onFailure again, which
        // repeats the attempt.
        previewLauncher.openVideoFile(BaseApplication.getInstance(), fileWrapper, this);
    }

    @Override
    public void onStart() {
        FileOpener fileopener = new FileOpener();
        // onStart and onSuccess make identical calls, so the file is opened once when the install
        // begins and again when it succeeds.
        fileopener.openRemoteFile(BaseApplication.getInstance(), filePath, fileWrapper.getCreateTime(), fileWrapper.getSize(), fileWrapper.getUrl());
    }

    @Override
    public void onSuccess() {
        FileOpener fileopener = new FileOpener();
        fileopener.openRemoteFile(BaseApplication.getInstance(), filePath, fileWrapper.getCreateTime(), fileWrapper.getSize(), fileWrapper.getUrl());
    }


}
