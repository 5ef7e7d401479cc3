/*
 * Restarts or stops transfers when external storage changes state. Both callbacks apply the same
 * rule, and only while storage reports MEDIA_MOUNTED; every other state is ignored. A null task
 * manager counts as having no active downloads or pending uploads. That count is passed to
 * FlowAlertDialogManager to decide between stopping and starting.
 */
package com.baidu.cloudenterprise.service;

import android.os.Environment;

import com.baidu.cloudenterprise.kernel.device.monitor.StorageStatusMonitor;
import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

class StorageStateListener implements StorageStatusMonitor.StateChangeListener {

    final CloudService service;

    StorageStateListener(CloudService service) {
        this.service = service;
    }

    @Override
    public void onStorageChanged() {
        String storageState = Environment.getExternalStorageState();
        // The state string comes from the platform, so equals is called on its returned value
        // rather than on the constant.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            boolean isDownloadProcessing = service.downloadTaskManager == null ? false : service
                    .downloadTaskManager.countActiveTasks() > 0;
            boolean isUploadProcessing = service.uploadTaskManager == null ? false : service
                    .uploadTaskManager.countPendingTasks() > 0;

            // With a pending turn-off, tasks stop only when the prompt returns true. Without one,
            // all tasks start, even if none are queued.
            if (FlowAlertDialogManager.getInstance().checkPendingTurnOff(isDownloadProcessing || isUploadProcessing)) {
                if (FlowAlertDialogManager.getInstance().promptConnectionChange(
                        isDownloadProcessing || isUploadProcessing)) {
                    service.scheduler.stopAll();
                }
            } else {
                service.scheduler.startAllTasks();
            }
        }
    }

    @Override
    public void onStorageRefreshed() {
        String storageState = Environment.getExternalStorageState();
        // Same decision as onStorageChanged, here triggered by a storage refresh instead of a
        // change.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            boolean isDownloadProcessing = service.downloadTaskManager == null ? false : service
                    .downloadTaskManager.countActiveTasks() > 0;
            boolean isUploadProcessing = service.uploadTaskManager == null ? false : service
                    .uploadTaskManager.countPendingTasks() > 0;

            if (FlowAlertDialogManager.getInstance().checkPendingTurnOff(isDownloadProcessing || isUploadProcessing)) {
                if (FlowAlertDialogManager.getInstance().promptConnectionChange(
                        isDownloadProcessing || isUploadProcessing)) {
                    service.scheduler.stopAll();
                }
            } else {
                service.scheduler.startAllTasks();
            }
        }
    }
}
