/*
 * Reacts to account broadcasts by setting up or tearing down transfer work. A new account makes
 * CloudService initialise its schedulers and refreshes the download-at-Wi-Fi setting. Logout stops
 * the upload and download executors, asks CloudService to destroy its schedulers, clears transfer
 * notifications and resets the download list statistics.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.service.CloudService;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;

/**
 * 根据账户变化初始化或释放Service
 */
public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {
    /**
     * 帐号登录，初始化Service
     */
    @Override
    protected void onAccountChanged(Context context) {
        if (BaseApplication.getContext() != null) {
            // The intent targets the application context but is started through the broadcast's
            // context. The Wi-Fi setting below is refreshed even when no application context
            // exists.
            context.startService(new Intent(BaseApplication.getContext(), CloudService.class)
                    .setAction("com.baidu.cloudenterprise.ACTION_INITIAL_SCHEDULERS"));
        }
        
        StoragePathConfig.initDownloadAtWifi();
    }

    /**
     * 帐号注销，释放资源
     */
    @Override
    protected void onAccountLogout() {
        // The executors stop first, and they stop even without an application context; only the
        // service call and the notification clearing need one.
        UploadTaskManager.shutdownExecutor();
        DownloadTaskQueue.shutdownExecutor();
        if (BaseApplication.getContext() != null) {
            BaseApplication.getContext().startService(new Intent(BaseApplication.getContext(), CloudService.class).setAction(
                    "com.baidu.cloudenterprise.ACTION_DESTROY_SCHEDULERS"));
            NotificationHelper.cancelTransferNotifications(BaseApplication.getContext());
        }
        DownloadListFragment.resetStatisticsAdd();
    }
}
