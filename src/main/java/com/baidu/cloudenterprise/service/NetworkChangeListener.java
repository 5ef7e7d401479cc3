/*
 * Reacts to connectivity changes by updating the shared Wi-Fi flag, broadcasting two dispatcher
 * messages, and then driving the CloudService scheduler according to the Wi-Fi-only transfer
 * setting and the current network type. It reads the service's download and upload task managers,
 * and treats either one being null as having no work. Three exclusive branches cover Wi-Fi-only on
 * mobile data, unrestricted with a network, and Wi-Fi-only on Wi-Fi. After them a final step runs
 * on every Wi-Fi event. The scheduler must be initialized before its start, stop or restart calls
 * are reached, which the middle branch ensures.
 */
package com.baidu.cloudenterprise.service;

import android.content.Context;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.kernel.device.network.NetWorkMonitor.NetWorkChangeListener;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

class NetworkChangeListener implements NetWorkChangeListener {

    final CloudService service;
    final Context context;

    NetworkChangeListener(CloudService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvaliable, boolean isWifiNetwork) {
        NetworkUtils.updateWifiNetworkFlag(isWifiNetwork);

        MessageDispatcher.broadcastMessage(102, -5, -1, null);
        MessageDispatcher.broadcastMessage(103, -5, -1, null);

        // Wi-Fi-only while off Wi-Fi: nothing is stopped here, only a hint is shown. For example,
        // two active downloads give isDownloadProcessing true and post the wait_for_wifi
        // notification. This branch also runs when no network is available at all.
        if (WifiDownloadConfig.getDownloadAtWifi() && !isWifiNetwork) {
            boolean isDownloadProcessing = service.downloadTaskManager == null ? false : service
                    .downloadTaskManager.countActiveTasks() > 0;
            boolean isUploadProcessing = service.uploadTaskManager == null ? false : service
                    .uploadTaskManager.countPendingTasks() > 0;
            if (isDownloadProcessing || isUploadProcessing) {
                NotificationHelper.showUploadHint(context, BaseApplication.getInstance().getString(R.string.wait_for_wifi));
            }
        } else if (!WifiDownloadConfig.getDownloadAtWifi() && isNetworkAvaliable) {
            // The first available network lazily initializes the scheduler with the service's
            // probationary manager. Only later events reach the start or stop logic below.
            if (!service.scheduler.isInitialized()) {
                service.scheduler.init(service.getApplicationContext(), service.probationaryManager);
            } else {
                boolean isDownloadProcessing = service.downloadTaskManager == null ? false : service
                        .downloadTaskManager.countActiveTasks() > 0;
                boolean isUploadProcessing = service.uploadTaskManager == null ? false : service
                        .uploadTaskManager.countPendingTasks() > 0;

                // If a pending turn-off applies, tasks stop only when the prompt returns true;
                // otherwise every task is started.
                if (FlowAlertDialogManager.getInstance().checkPendingTurnOff(isDownloadProcessing || isUploadProcessing)) {
                    if (FlowAlertDialogManager.getInstance().promptConnectionChange(
                            isDownloadProcessing || isUploadProcessing)) {
                        service.scheduler.stopAll();
                    }
                } else {
                    service.scheduler.startAllTasks();
                }
            }
        } else if (WifiDownloadConfig.getDownloadAtWifi() && isWifiNetwork) {
            boolean isDownloadProcessing = service.downloadTaskManager == null ? false : service
                    .downloadTaskManager.countActiveTasks() > 0;
            boolean isUploadProcessing = service.uploadTaskManager == null ? false : service
                    .uploadTaskManager.countPendingTasks() > 0;
            if (isDownloadProcessing || isUploadProcessing) {
                NotificationHelper.showUploadHint(context, BaseApplication.getInstance().getString(R.string.wifi_is_ready));
            }

            boolean hasDownloadTask = service.downloadTaskManager == null ? false : service
                    .downloadTaskManager.countActiveTasks() > 0;
            boolean hasUploadTask = service.uploadTaskManager == null ? false : service
                    .uploadTaskManager.countPendingTasks() > 0;

            // The active and pending counts are read a second time here, after the hint. Then,
            // unless a pending turn-off stops everything, only the schedulers with work are
            // restarted.
            if (FlowAlertDialogManager.getInstance().checkPendingTurnOff(hasDownloadTask || hasUploadTask)) {
                if (FlowAlertDialogManager.getInstance().promptConnectionChange(
                        hasDownloadTask || hasUploadTask)) {
                    service.scheduler.stopAll();
                }
            } else {
                if (isUploadProcessing) {
                    service.scheduler.restartUploadScheduler();
                }

                if (isDownloadProcessing) {
                    service.scheduler.restartDownloadScheduler();
                }
            }
        }

        // Runs after whichever branch above was taken, so on Wi-Fi startAllTasks is also called
        // after a branch that called stopAll or restarted a single scheduler.
        if (isWifiNetwork) {
            service.checkVideoPlugin();
            service.scheduler.startAllTasks();
        }
    }
}
