/*
 * Handles the turn-off dialog that onWifiOnlySwitch shows the first time on Wi-Fi. Both buttons
 * notify the manager's listeners with false, and neither dismisses dialogs nor resets the
 * manager's flags.
 */
package com.baidu.cloudenterprise.wifionly;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class WifiOnlyTurnOffListener implements DialogCtrListener {

    final FlowAlertDialogManager manager;

    WifiOnlyTurnOffListener(FlowAlertDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfirm() {
        // Confirm turns Wi-Fi-only off. For a logged-in account it also calls notifyProcessChanged
        // and notifyTaskListChanged on a download queue and upload manager built from that
        // account's credentials.
        WifiDownloadConfig.setDownloadAtWifi(false);
        if (AccountManager.getInstance().isLoggedIn()) {
            String userName = AccountManager.getInstance().getUserName();
            String token = AccountManager.getInstance().getStoken();
            String companyId = AccountManager.getInstance().getCompanyId();
            new DownloadTaskQueue(userName, token, companyId).notifyProcessChanged();
            new UploadTaskManager(userName, token, companyId).notifyTaskListChanged();
        }
        manager.notifyStateChanged(false);
    }

    @Override
    public void onCancel() {
        manager.notifyStateChanged(false);
    }
}
