/*
 * Handles the buttons of the in-app dialog that promptConnectionChange shows on a mobile
 * connection while Wi-Fi-only is off.
 */
package com.baidu.cloudenterprise.wifionly;

import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ConnectionChangeListener implements DialogCtrListener {

    final FlowAlertDialogManager manager;

    ConnectionChangeListener(FlowAlertDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfirm() {
        // Confirm leaves Wi-Fi-only off and asks the service to restart its schedulers.
        manager.restartSchedulers();
        manager.dismissDialogs();
    }

    @Override
    public void onCancel() {
        WifiDownloadConfig.setDownloadAtWifi(true);
        manager.notifyStateChanged(true);
        manager.dismissDialogs();
    }
}
