/*
 * Forwards the confirmation of the M3U8 download-path dialog to a VideoActionHelper, which queues
 * the download tasks.
 */
package com.baidu.cloudenterprise.preview.video.presenter;

import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.transfer.IM3u8CloudFileDownloadDialogCallback;

import java.util.ArrayList;

/**
 * 弹出M3U8下载路径选择回调监听器
 *
 */
class DownloadCallbackAdapter implements IM3u8CloudFileDownloadDialogCallback
{
    final VideoActionHelper target;

    DownloadCallbackAdapter(VideoActionHelper videoActionHelper)
    {
        target = videoActionHelper;
    }

    /**
     * Only the confirmed files and the download type are passed on; the recovered files, path
     * index and count are not used here.
     */
    @Override
    public void onConfirm(ArrayList<FileWrapper> confirmedFiles, ArrayList<FileWrapper> recoverFiles, int downloadPathIndex, int count, int downloadType)
    {
        target.addDownloadTasks(confirmedFiles, downloadType);
    }
}
