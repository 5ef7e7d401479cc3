/*
 * Handles the turn-off dialog that onWifiOnlySwitch shows off Wi-Fi. Confirm turns Wi-Fi-only off
 * first. When an account is logged in, both buttons build a download queue and an upload manager
 * from its user name, token and company id, and call notifyProcessChanged and
 * notifyTaskListChanged on them. Then they notify the manager's listeners. Neither button
 * dismisses dialogs or resets the manager's flags.
 */
package com.baidu.cloudenterprise.wifionly;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class WifiOnlyContinueListener implements DialogCtrListener {

    final FlowAlertDialogManager manager;

    WifiOnlyContinueListener(FlowAlertDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfirm() {
        WifiDownloadConfig.setDownloadAtWifi(false);
        // Account lookups are skipped when logged out, which leaves only the listener notice.
        if (AccountManager.getInstance().isLoggedIn()) {
            String userName = AccountManager.getInstance().getUserName();
            String token = AccountManager.getInstance().getStoken();
            String companyId = AccountManager.getInstance().getCompanyId();
            new DownloadTaskQueue(userName, token, companyId).notifyProcessChanged();
            new UploadTaskManager(userName, token, companyId).notifyTaskListChanged();
        }
        // Confirm reports true to listeners, and cancel reports false.
        manager.notifyStateChanged(true);
    }

    @Override
    public void onCancel() {
        if (AccountManager.getInstance().isLoggedIn()) {
            String userName = AccountManager.getInstance().getUserName();
            String token = AccountManager.getInstance().getStoken();
            String companyId = AccountManager.getInstance().getCompanyId();
            new DownloadTaskQueue(userName, token, companyId).notifyProcessChanged();
            new UploadTaskManager(userName, token, companyId).notifyTaskListChanged();
        }
        manager.notifyStateChanged(false);
    }
}
