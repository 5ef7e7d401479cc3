/*
 * Listener for the network error dialog: confirm and cancel both dismiss it and finish the
 * progress activity, so either button leaves the page.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class NetworkErrorDialogListener implements DialogCtrListener {

    final FileManagerResultReceiver receiver;
    final Dialog dialog;

    NetworkErrorDialogListener(FileManagerResultReceiver receiver, Dialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        receiver.activity.finish();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        receiver.activity.finish();
    }
}
