/*
 * Listener for the enterprise-space-full dialog: confirm dismisses it and finishes the progress
 * activity, while cancel does nothing.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class EnterpriseSpaceFullDialogListener implements DialogCtrListener {

    final FileManagerResultReceiver receiver;
    final Dialog dialog;

    EnterpriseSpaceFullDialogListener(FileManagerResultReceiver receiver, Dialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        receiver.activity.finish();
    }

    /**
     * Cancel leaves both the dialog and the activity as they are.
     */
    @Override
    public void onCancel() {

    }
}
