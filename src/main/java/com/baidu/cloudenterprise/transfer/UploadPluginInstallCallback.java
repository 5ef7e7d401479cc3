/*
 * Handles a video plugin install outcome for an upload task's file. Start and success open the
 * file path through the fragment without the plugin, and failure asks the launcher to open the
 * transfer video.
 */
package com.baidu.cloudenterprise.transfer;

import com.baidu.cloudenterprise.preview.VideoPlayerLauncher;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;

class UploadPluginInstallCallback implements IVideoPluginInstallCallback {

    final TransferListFragment fragment;
    final String filePath;
    final VideoPlayerLauncher previewer;
    final String fileName;

    UploadPluginInstallCallback(TransferListFragment transferListFragment ,String path, VideoPlayerLauncher videoPlayerLauncher,String uploadTaskFileName) {
        this.fragment = transferListFragment;
        this.filePath = path;
        this.previewer = videoPlayerLauncher;
        this.fileName = uploadTaskFileName;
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
        // Passes this again as the callback. The file path goes where the download variant passes
        // a file type.
        previewer.openTransmitVideo(fragment.getContext(),fileName,filePath,this);
    }
}
