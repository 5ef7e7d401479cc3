/*
 * Handles the buttons of the overlay that promptConnectionChange adds to the window when the app
 * is in the background on older Android versions.
 */
package com.baidu.cloudenterprise.wifionly;

import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ConnectionChangeFallbackListener implements DialogCtrListener {

    final FlowAlertDialogManager manager;

    ConnectionChangeFallbackListener(FlowAlertDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfirm() {
        manager.restartSchedulers();
        manager.dismissDialogs();
    }

    @Override
    public void onCancel() {
        // Cancel switches Wi-Fi-only on instead of restarting the schedulers.
        WifiDownloadConfig.setDownloadAtWifi(true);
        manager.notifyStateChanged(true);
        manager.dismissDialogs();
    }
}
