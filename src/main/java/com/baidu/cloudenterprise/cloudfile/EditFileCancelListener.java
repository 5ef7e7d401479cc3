/*
 * Dialog callback whose confirm only dismisses the given dialog. Its cancel does nothing, so the
 * dialog handles a cancel itself, if at all.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class EditFileCancelListener implements DialogCtrListener {

    final EditFilePresenter presenter;
    final Dialog dialog;

    EditFileCancelListener(EditFilePresenter presenter, Dialog dialog) {
        this.presenter = presenter;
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
