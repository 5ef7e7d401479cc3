/*
 * Buttons of the result dialog shown after denials. Confirm sends every originally requested
 * permission, not only the denied ones, to the helper's settings flow. Cancel closes the whole
 * application for type 1 and otherwise finishes with the current result.
 */
package com.baidu.cloudenterprise.permission.view;

import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ResultDialogListener implements DialogCtrListener {
    final PermissionDialogActivity dialogActivity;

    ResultDialogListener(PermissionDialogActivity activity) {
        dialogActivity = activity;
    }

    @Override
    public void onConfirm() {
        dialogActivity.mPermissionHelper.requestPermissionsBySetting(dialogActivity,
                dialogActivity.mRequestPermissions);
    }

    @Override
    public void onCancel() {
        if (dialogActivity.mType == 1) {
            BaseActivity.closeApplication();
        } else {
            dialogActivity.finishDialogActivity();
        }
    }
}
