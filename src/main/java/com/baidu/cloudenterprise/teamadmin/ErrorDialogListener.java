/*
 * Dialog callbacks for the error dialog that take no action on confirm or on cancel.
 */
package com.baidu.cloudenterprise.teamadmin;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ErrorDialogListener implements DialogCtrListener {
    final ErrorDialogHelper helper;

    ErrorDialogListener(ErrorDialogHelper helper) {

        this.helper = helper;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }
}
