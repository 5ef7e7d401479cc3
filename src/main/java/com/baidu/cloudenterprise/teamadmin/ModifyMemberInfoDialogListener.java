/*
 * Routes a dialog's two buttons to the member-edit activity: confirm runs its right-button action,
 * and cancel finishes the activity, leaving the screen.
 */
package com.baidu.cloudenterprise.teamadmin;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ModifyMemberInfoDialogListener implements DialogCtrListener {
    final ModifyMemberInfoActivity activity;

    ModifyMemberInfoDialogListener(ModifyMemberInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.onRightButtonClicked();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
