/*
 * Error-dialog callback of DeadlineReminderManager. Confirm logs out from the manager's activity
 * with the true flag, and cancel does nothing.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ReminderLoginListener implements DialogCtrListener {

    final DeadlineReminderManager owner;

    ReminderLoginListener(DeadlineReminderManager owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        new AccountLogoutHelper().logout(owner.activity, true);
    }

    @Override
    public void onCancel() {
    }
}
