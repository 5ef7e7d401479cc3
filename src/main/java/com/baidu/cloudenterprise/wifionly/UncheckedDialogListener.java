/*
 * Reacts to the buttons of the dialog that showWifiOnlyAlert builds while Wi-Fi-only is off and
 * the device is off Wi-Fi. Confirm turns Wi-Fi-only on and notifies listeners; cancel keeps it off
 * and restarts the schedulers. Both then dismiss the manager's dialogs and forward the event to
 * the caller's optional listener.
 */
package com.baidu.cloudenterprise.wifionly;

import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class UncheckedDialogListener implements DialogCtrListener {

    final FlowAlertDialogManager manager;

    final boolean checked;

    final DialogCtrListener listener;

    UncheckedDialogListener(FlowAlertDialogManager manager, boolean isChecked,
            DialogCtrListener callback) {
        this.manager = manager;
        checked = isChecked;
        listener = callback;
    }

    @Override
    public void onConfirm() {
        // When set, storing false stops later needCheckedConfig calls from showing this dialog.
        if (checked) {
            ConfigStore2.getInstance().putBoolean("alert_wifi_only_unchecked", false);
            ConfigStore2.getInstance().commit();
        }
        WifiDownloadConfig.setDownloadAtWifi(true);
        manager.notifyStateChanged(true);
        manager.dismissDialogs();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public void onCancel() {
        if (checked) {
            ConfigStore2.getInstance().putBoolean("alert_wifi_only_unchecked", false);
            ConfigStore2.getInstance().commit();
        }
        manager.restartSchedulers();
        manager.dismissDialogs();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
