/*
 * Reacts to the buttons of the dialog that showWifiOnlyAlert builds while Wi-Fi-only downloading
 * is on and the device is off Wi-Fi. Both buttons end by dismissing the manager's dialogs, which
 * clears its showing and active flags. They then pass the same event on to the caller's listener
 * when one was given.
 */
package com.baidu.cloudenterprise.wifionly;

import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class CheckedDialogListener implements DialogCtrListener {

    final FlowAlertDialogManager manager;

    final boolean checked;

    final DialogCtrListener listener;

    CheckedDialogListener(FlowAlertDialogManager manager, boolean isChecked,
            DialogCtrListener callback) {
        this.manager = manager;
        checked = isChecked;
        listener = callback;
    }

    @Override
    public void onConfirm() {
        // When set, storing false makes later showWifiOnlyAlert calls with needCheckedConfig skip
        // this dialog, because that key is read with a default of true.
        if (checked) {
            ConfigStore2.getInstance().putBoolean("alert_wifi_only_checked", false);
            ConfigStore2.getInstance().commit();
        }
        manager.dismissDialogs();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public void onCancel() {
        if (checked) {
            ConfigStore2.getInstance().putBoolean("alert_wifi_only_checked", false);
            ConfigStore2.getInstance().commit();
        }
        WifiDownloadConfig.setDownloadAtWifi(false);
        manager.restartSchedulers();
        manager.notifyStateChanged(true);
        manager.dismissDialogs();
        if (listener != null) {
            listener.onCancel();
        }
    }

}
