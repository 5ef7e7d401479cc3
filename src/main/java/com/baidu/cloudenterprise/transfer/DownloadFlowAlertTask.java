/*
 * Runnable that shows the Wi-Fi-only alert, marked as coming from the transfer list only when the
 * user is logged in and has active download tasks.
 */
package com.baidu.cloudenterprise.transfer;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

class DownloadFlowAlertTask implements Runnable {
    final DownloadFlowAlertListener owner;

    DownloadFlowAlertTask(DownloadFlowAlertListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The login check comes first, and && stops there when it is false, so no task queue is
        // built for a logged-out user.
        boolean isFromTransfer = AccountManager.getInstance().isLoggedIn() && new com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue(AccountManager.getInstance().getUserName(), AccountManager.getInstance()
                .getStoken(), AccountManager.getInstance().getCompanyId()).countActiveTasks() > 0;
        FlowAlertDialogManager.getInstance().showWifiOnlyAlert(isFromTransfer, null, true);
    }
}
