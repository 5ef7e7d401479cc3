/*
 * Turns download messages into throttled progress updates for the video plugin installer. Message
 * 2 stores the total file length, and message 3 carries the byte count so far, which is turned
 * into a percentage. It then broadcasts the percentage and passes it to the installer. Updates
 * closer than one second apart are dropped unless they reach 100.
 */
package com.baidu.cloudenterprise.preview.video.plugin;

import android.os.Message;

import com.baidu.cloudenterprise.kernel.util.WeakReferenceHandler;

class ProgressHandler extends WeakReferenceHandler {
    /**
     * Holds -1 until a length message arrives; each progress message is divided by this value.
     */
    private long fileLength = -1L;// 视频插件的总大小

    private long lastReportTime = 0;

    public ProgressHandler(VideoPluginInstaller ref) {
        super(ref);
    }

    @Override
    protected void dispatchMessage(Object referenceObj, Message msg) {
        handleProgressMessage(msg);
    }

    protected void handleProgressMessage(Message msg) {
        int progress = 0;
        long currentTime = 0;

        switch (msg.what) {
            case 3:
                currentTime = System.currentTimeMillis();
                // Integer percentage of bytes so far: 5,000,000 of 20,000,000 bytes gives 25.
                progress = (int) ((Long) msg.obj * 100 / fileLength);
                // Skips this update if the last report was at most 1000 ms ago, so bursts of read
                // chunks produce at most about one update per second.
                if (progress != 100 && currentTime - lastReportTime <= 1000) {
                    // complete 100%时一定要发送进度广播
                    break;
                }
                // The timestamp is refreshed only when an update is actually sent, so dropped
                // messages do not extend the quiet period.
                lastReportTime = currentTime;
                VideoPluginInstaller.getInstance().sendBroadcast2(
                        ".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS",
                        progress, false);

                VideoPluginInstaller.getInstance().notifyProgress(progress);//通知下载进度
                String progressLog = "MSG_UPDATE_PROGRESS:" + progress + "%";
                break;
            case 2:
                fileLength = (Long) msg.obj;
                String lengthLog = "MSG_GET_FILE_LENGTH:" + fileLength;
                break;
            default:
                break;
        }
    }
}
