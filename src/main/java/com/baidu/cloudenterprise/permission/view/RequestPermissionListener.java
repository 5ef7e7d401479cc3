/*
 * Confirm handler for the explanation dialog. Pressing it hands the full requested permission
 * array to the helper's request flow, and cancel is left empty.
 */
package com.baidu.cloudenterprise.permission.view;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class RequestPermissionListener implements DialogCtrListener {
    final PermissionDialogActivity dialogActivity;

    RequestPermissionListener(PermissionDialogActivity activity) {
        dialogActivity = activity;
    }

    @Override
    public void onConfirm() {
        dialogActivity.mPermissionHelper.requestPermissions(dialogActivity,
                dialogActivity.mRequestPermissions);
    }

    @Override
    public void onCancel() {
    }
}
