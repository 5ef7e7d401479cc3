/*
 * Dialog listener whose confirm and cancel callbacks both just dismiss the dialog it was given, so
 * either choice closes it and does nothing else.
 */
package com.baidu.cloudenterprise.transfer;

import android.app.Dialog;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class DownloadDialogListener implements DialogCtrListener {
    final DownloadListFragment fragment;
    final Dialog dialog;

    DownloadDialogListener(DownloadListFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
