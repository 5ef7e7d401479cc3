/*
 * Turns video-plugin download broadcasts into notification updates. A broadcast is handled only
 * when it carries EXTRA_SHOW_NOTIFICATION set to true. Its action must then equal one of four
 * fixed strings exactly, and the chosen string picks which NotificationHelper call runs.
 * Broadcasts whose action matches none of them are ignored.
 */
package com.baidu.cloudenterprise.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.notification.NotificationHelper;

class PluginVideoReceiver extends BroadcastReceiver {
    /**
     * The action constants begin with a dot and are compared with equals, so a sender must use
     * these exact strings with no package prefix.
     */
    private static final String ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS =
            ".ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS";
    private static final String ACTION_PLUGIN_VIDEO_START_INSTALL = ".ACTION_PLUGIN_VIDEO_START_INSTALL";
    private static final String ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS = ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS";
    private static final String ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED = ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED";
    private static final String EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS =
            "EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS";
    private static final String EXTRA_SHOW_NOTIFICATION = "EXTRA_SHOW_NOTIFICATION";

    final CloudService service;

    PluginVideoReceiver(CloudService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as false, so broadcasts without it never touch notifications.
        boolean isNotification = intent.getBooleanExtra(EXTRA_SHOW_NOTIFICATION, false);
        if (isNotification) {
            String action = intent.getAction();
            String log = "action:" + action;
            if (ACTION_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS.equals(action)) {
                // A missing progress extra is read as 0. Progress updates use the receiving
                // context, while the other three actions use the application instance.
                NotificationHelper.updateVideoPluginProgress(context,
                        R.string.notification_download_video_player_plugin_apk,
                        intent.getIntExtra(EXTRA_PLUGIN_VIDEO_UPDATE_DOWNLOAD_PROGRESS, 0));
            } else if (ACTION_PLUGIN_VIDEO_START_INSTALL.equals(action)) {
                NotificationHelper.showVideoPluginDownloading(CloudApplication.getInstance(),
                        R.string.notification_download_video_player_plugin_apk);
            } else if (ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS.equals(action)) {
                NotificationHelper.cancelVideoPluginNotification(CloudApplication.getInstance());
            } else if (ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED.equals(action)) {
                // A failed download is reported through showVideoPluginInstallResult with the flag
                // true.
                NotificationHelper.showVideoPluginInstallResult(CloudApplication.getInstance(), true);
            }
        }
    }
}
