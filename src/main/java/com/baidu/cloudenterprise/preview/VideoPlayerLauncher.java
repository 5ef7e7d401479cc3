/*
 * Opens a video from either a cloud file or a local and server path pair by wrapping it in a video
 * source, then acts on the video plugin's status: start the player, install the plugin, show a
 * progress toast, or notify the caller. showPluginInstallResult turns an install outcome into a
 * toast. Both open methods end in the protected openVideoSource hook, which passes on to the final
 * dispatchPluginStatus.
 */
package com.baidu.cloudenterprise.preview;

import android.content.Context;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.preview.video.OpenVideoResultReceiver;
import com.baidu.cloudenterprise.preview.video.VideoPlayerActivity;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPluginStatus;
import com.baidu.cloudenterprise.preview.video.util.VideoPluginChecker;
import com.baidu.cloudenterprise.preview.video.plugin.IVideoPluginInstallCallback;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;
import com.baidu.cloudenterprise.preview.video.source.IVideoSource;
import com.baidu.cloudenterprise.preview.video.source.NormalVideoSource;
import com.baidu.cloudenterprise.preview.video.source.TransmitVideoSource;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * 视频打开的封装类．
 * 负责插件检测、插件安装、激活视频播放Activity
 *
 */
public class VideoPlayerLauncher {
    /**
     * 打开云文件视频
     *
     * @param context  上下文
     * @param fileWrapper  要被打开的研文件
     * @param videoPluginInstallCallback  由使用者传递的打开结果回调
     */
    public void openVideoFile(Context context,
                              FileWrapper fileWrapper,
                              IVideoPluginInstallCallback videoPluginInstallCallback) {
        // Wraps the cloud file so the plugin check and player receive the same IVideoSource type
        // as transmit videos.
        final NormalVideoSource normalVideoSource = new NormalVideoSource(fileWrapper);
        openVideoSource(context, normalVideoSource, videoPluginInstallCallback);
    }

    /**
     * 打开 transmit service 的视频
     *
     * @param context 上下文
     * @param localPath    本地路径
     * @param serverPath   远程路径
     * @param videoPluginInstallCallback  由使用者传递的打开结果回调
     */
    public void openTransmitVideo(Context context,
                                  String localPath,
                                  String serverPath,
                                  IVideoPluginInstallCallback videoPluginInstallCallback) {
        // Same flow as openVideoFile; only the source type differs.
        final TransmitVideoSource transmitVideoSource
                = new TransmitVideoSource(localPath, serverPath);
        openVideoSource(context, transmitVideoSource, videoPluginInstallCallback);
    }

    /**
     * Overridable step between building a source and checking the plugin; here it only dispatches,
     * while dispatchPluginStatus itself is final.
     */
    protected void openVideoSource(Context context,
                                   IVideoSource videoSource,
                                   IVideoPluginInstallCallback videoPluginInstallCallback) {
        dispatchPluginStatus(context, videoSource, videoPluginInstallCallback);
    }

    /**
     * 依据不同的插件状态，进行提示
     *
     * @param context 上下文
     */
    protected final void dispatchPluginStatus(Context context,
                                              IVideoSource videoSource,
                                              final IVideoPluginInstallCallback videoPluginInstallCallback) {
        // The status is read on every call, so a plugin installed since the previous call goes
        // straight to the player.
        final VideoPluginStatus pluginStatus = VideoPluginChecker.getPluginStatus(context);
        switch (pluginStatus) {
            case INSTALLED:
                // The callback is not used on this path.
                VideoPlayerActivity.startVideoPlayerActivity(context, videoSource);
                break;
            case TO_DOWNLOAD:
            case TO_UPGRADE:
                // Install starts only with network; the callback reaches the install through
                // OpenVideoResultReceiver, whose Handler is created on the calling thread and so
                // needs a Looper there.
                final NetworkChecker networkChecker = new NetworkChecker(context);
                if (networkChecker.isNetworkAvailable()) {
                    VideoPluginInstaller.getInstance()
                            .install(context, true,
                                    new OpenVideoResultReceiver(videoPluginInstallCallback, new Handler()));
                } else {
                    // Without network nothing is installed and the callback is never called.
                    ToastUtils.showLongToast(context, R.string.video_plugin_is_invalid);
                }
                break;
            case DOWNLOADING:// 下载中
                // A download or upgrade already in progress only shows a toast; no second install
                // is started and the callback is not called.
                ToastUtils.showToast(R.string.video_plugin_is_downloading_tip);
                break;
            case UPGRADING:
                ToastUtils.showToast(R.string.video_plugin_is_upgrading_tip);
                break;
            case IGNORE:
                // IGNORE is the only status that calls the callback directly, with onStart.
                videoPluginInstallCallback.onStart();
                break;
            default:
                break;
        }
    }

    /**
     * 提供视频插件安装结果的显示提示
     *
     * @param isSuccess 是否成功，如果成功的话，判断是升级还是下载
     * @param isNetworkError 判断是否有网络
     * @param downloadErrorCode 下载失败情况下，判断是否因为存储空间不足
     */
    public void showPluginInstallResult(boolean isSuccess,
                                        boolean isUpdate,
                                        int downloadErrorCode,
                                        boolean isNetworkError) {
        // On success only isUpdate matters: upgrade or first install picks the message, and the
        // error code and network flag are ignored.
        if (isSuccess){
            if (isUpdate) {
                ToastUtils.showToast(R.string.video_plugin_update_success);
            } else {
                ToastUtils.showToast(R.string.video_plugin_install_success);
            }
            return;
        }

        // A network error takes priority; the download error code is read only when isNetworkError
        // is false.
        if (!isNetworkError) {
            //下载失败，只需判断有无网络或硬盘不足原因即可．
            switch (downloadErrorCode) {
                // 101 selects the no-sdcard messages; 102 and any other code give the same generic
                // failure messages, e.g. code 102 with isUpdate true shows
                // video_plugin_update_failed.
                case 101:
                    if (isUpdate) {
                        ToastUtils.showToast(R.string.video_plugin_get_failed_no_sdcard_update);
                    } else {
                        ToastUtils.showToast(R.string.video_plugin_get_failed_no_sdcard_install);
                    }
                    break;
                case 102:
                    if (isUpdate) {
                        ToastUtils.showToast(R.string.video_plugin_update_failed);
                    } else {
                        ToastUtils.showToast(R.string.video_plugin_install_failed);
                    }
                    break;
                default:
                    if (isUpdate) {
                        ToastUtils.showToast(R.string.video_plugin_update_failed);
                    } else {
                        ToastUtils.showToast(R.string.video_plugin_install_failed);
                    }
                    break;
            }
        } else {
            if (isUpdate){
                ToastUtils.showToast(R.string.video_plugin_get_failed_network_update);
            } else {
                ToastUtils.showToast(R.string.video_plugin_get_failed_network_install);
            }
        }
    }

}
