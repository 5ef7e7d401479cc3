/*
 * Runnable that shows the Wi-Fi-only alert, marked as coming from the transfer list only when the
 * user is logged in and has pending upload tasks.
 */
package com.baidu.cloudenterprise.transfer;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;
import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

class UploadFlowAlertTask implements Runnable {
    final UploadFlowAlertListener owner;

    UploadFlowAlertTask(UploadFlowAlertListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Built from the account as it is at run time, because the listener posts this task to the
        // main thread, where it runs later.
        UploadTaskManager uploadTaskManager = new UploadTaskManager(AccountManager.getInstance()
                .getUserName(), AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
        boolean isFromTransfer = AccountManager.getInstance().isLoggedIn() && uploadTaskManager.countPendingTasks() > 0;
        FlowAlertDialogManager.getInstance().showWifiOnlyAlert(isFromTransfer, null, true);
    }
}
