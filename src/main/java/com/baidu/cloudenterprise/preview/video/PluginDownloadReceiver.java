/*
 * Mirrors video plugin download broadcasts onto the progress activity. Progress and install-start
 * actions rewrite its content text with a progress number, and download success or failure closes
 * the activity.
 */
package com.baidu.cloudenterprise.preview.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.R;

class PluginDownloadReceiver extends BroadcastReceiver {
    final VideoPluginDownloadProgressActivity activity;
    
    PluginDownloadReceiver(VideoPluginDownloadProgressActivity videoPluginDownloadProgressActivity){
        activity = videoPluginDownloadProgressActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String logMsg = "action:" + action;
        // Actions are matched exactly against these leading-dot strings, and any other action is
        // ignored.
        if (".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS".equals(action)) {
            // A missing progress extra reads as 0, so the text then matches the install-start
            // case.
            int progress = intent.getIntExtra(
                    "EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS", 0);
            activity.mContentText.setText(activity.getString(R.string.install_downloading, progress));
        } else if (".ACTION_PLUGIN_VIDEO_START_INSTALL".equals(action)) {
            // Install start shows progress 0 in the same format as a progress update.
            activity.mContentText.setText(activity.getString(R.string.install_downloading, 0));
        } else if (".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS".equals(action)) {
            activity.finish();
        } else if (".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED".equals(action)) {
            activity.finish();
        }
    }
                
}
