package com.baidu.cloudenterprise.transfer;

import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;

class DownloadPluginInstallCallback implements IVideoPluginInstallCallback {

    final TransferListFragment fragment;
    final String filePath;
    final VideoPlayerLauncher previewer;
    final String fileName;
    final String fileType;

    DownloadPluginInstallCallback(TransferListFragment transferListFragment ,String path, VideoPlayerLauncher videoPlayerLaucher,String downloadTaskFileName,String downloadTaskfileType) {
        this.fragment = transferListFragment;
        this.filePath = path;
        this.previewer = videoPlayerLaucher;
        this.fileName = downloadTaskFileName;
        this.fileType = downloadTaskfileType;
    }

    @Override
    public void onStart() {
        fragment.openFileWithoutPlugin(filePath);
    }

    @Override
    public void onSuccess() {
        fragment.openFileWithoutPlugin(filePath);
    }

    @Override
    public void onFailure() {
        // Passing this makes the callback re-enter the same three paths for the retry. Here the
        // name and type, not the local path, identify the video.
        previewer.openTransmitVideo(fragment.getContext(), fileName, fileType,this);
    }
}
