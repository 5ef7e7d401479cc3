/*
 * Turns one video, described by an IVideoOperation, into share or download actions for the player
 * screen. Sharing puts the file's fsid and FileWrapper into one-element lists and opens
 * ShareLinkActivity from the player's Activity. Downloading first checks the network and the
 * download directory. It then either hands the file to CloudFileVideoDownloadHelper, which shows a
 * dialog from the player's Activity, or queues it directly through addDownloadTasks. The dialog
 * receives downloadCallback, an adapter built with this helper.
 */
package com.baidu.cloudenterprise.preview.video.presenter;

import android.app.Dialog;
import android.content.Intent;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.cloudfile.ShareLinkActivity;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.preview.video.source.IVideoOperation;
import com.baidu.cloudenterprise.preview.video.view.IVideoPlayerView;
import com.baidu.cloudenterprise.transfer.CloudFileVideoDownloadHelper;
import com.baidu.cloudenterprise.transfer.DownloadFlowAlertListener;
import com.baidu.cloudenterprise.transfer.DownloadTaskGenerator;
import com.baidu.cloudenterprise.transfer.IM3u8CloudFileDownloadDialogCallback;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.enqueue.DownloadTaskCallback;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频分享&下载辅助类
 *
 */
public class VideoActionHelper {

    /** 文件下载路径 */
    private String downloadPath = null;
    /** 提示弹框 */
    private Dialog dialog = null;
    /** 视频播放器外观 */
    private IVideoPlayerView playerView;
    /** 下载弹框相关回调 */
    private final IM3u8CloudFileDownloadDialogCallback downloadCallback = new DownloadCallbackAdapter(this);

    /**
     * 注册 View 层以获取基本数据
     * @param playerView
     */
    public VideoActionHelper(IVideoPlayerView playerView) {
        // playerView supplies the Activity used both to start the share screen and to show the
        // download dialog.
        this.playerView = playerView;
    }

    /**
     * 设置下载路径
     */
    public void setDownloadPath(String path) {
        this.downloadPath = path;
    }

    /**
     * 分享文件
     */
    public void shareFile(IVideoOperation videoOperation) {
        // Both lists hold only the current video, so index 0 of the id list matches index 0 of the
        // wrapper list.
        ArrayList<Long> fsidList = new ArrayList<Long>(1);
        ArrayList<FileWrapper> shareList = new ArrayList<FileWrapper>(1);
        fsidList.add(videoOperation.getFsId());
        shareList.add(videoOperation.toFileWrapper());

        // The Intent is built with the application context but started from the player's Activity,
        // so no new-task flag is needed.
        Intent intent = new Intent(CloudApplication.getInstance(), ShareLinkActivity.class);
        intent.putExtra("fidlist", fsidList);
        intent.putExtra("share_file_list", shareList);
        playerView.getActivity().startActivity(intent);
    }

    /**
     * 下载文件
     */
    public void downloadFile(IVideoOperation videoOperation) {
        // With no network, only a toast is shown and nothing is queued.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            ToastUtils.showToast(BaseApplication.getInstance(), R.string.network_exception_message);
            return;
        }
        // If the directory can't be found or made, ensureDirectory has already shown its toast, so
        // the download just ends here.
        if (ensureDirectory(StoragePathConfig.getDownloadDirectory())) {
            FileWrapper fileWrapper = videoOperation.toFileWrapper();
            ArrayList<FileWrapper> fileData = new ArrayList<FileWrapper>(1);
            fileData.add(fileWrapper);
            // The 1 passed here matches the videoDecoderType used on the direct path below.
            CloudFileVideoDownloadHelper helper = new CloudFileVideoDownloadHelper(downloadCallback, fileData, 1);
            // When the helper reports a video, the choice is left to its dialog, whose results
            // come back through downloadCallback; otherwise the file is queued at once.
            if (helper.containsVideo()) {
                helper.show(playerView.getActivity());
            } else {
                addDownloadTasks(fileData, 1);
            }
        }
    }

    /**
     * 初始化下载目录
     */
    private boolean ensureDirectory(String path) {
        File dir = new File(path);
        // Accepts an existing directory or one just made. mkdir creates only the last path
        // segment, so a missing parent, or a plain file already at the path, makes this fail and
        // show the toast.
        if ((dir.exists() && dir.isDirectory()) || dir.mkdir()) {
            return true;
        } else {
            ToastUtils.showToast(BaseApplication.getInstance(), R.string.download_folder_not_exist);
            return false;
        }
    }

    /**
     * 添加下载任务
     */
    final void addDownloadTasks(ArrayList<FileWrapper> data, int videoDecoderType) {
        // An empty list is ignored: no queue is built and no toast is shown.
        if (!CollectionUtil.isEmpty(data)) {
            // A new queue is built on each call from the current account's user name, stoken and
            // company id.
            DownloadTaskQueue downloadTaskQueue = new DownloadTaskQueue(AccountManager.getInstance().getUserName(),
                    AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
            NetworkStateHelper.checkNetworkState();
            // The whole list is enqueued with a callback whose task generator carries the same
            // list and decoder type. The toast follows enqueueing, not the end of the downloads.
            downloadTaskQueue.enqueueDownloads(data,
                    new DownloadTaskCallback(new DownloadTaskGenerator(data, videoDecoderType), null, new DownloadFlowAlertListener()),
                    null, 0);
            ToastUtils.showToast(R.string.download_file_all_added);
        }
    }

}
