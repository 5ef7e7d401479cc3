/*
 * Dialog callback for the share link screen: confirm dismisses the dialog, and cancel does
 * nothing.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ShareLinkDialogListener implements DialogCtrListener {

    final ShareLinkActivity shareLinkActivity;
    final Dialog dialog;

    ShareLinkDialogListener(ShareLinkActivity activity, Dialog dialog) {
        shareLinkActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
    }

    @Override
    public void onCancel() {

    }

}
