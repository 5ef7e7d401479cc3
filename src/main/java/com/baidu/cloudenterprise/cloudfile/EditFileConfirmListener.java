/*
 * Dialog callback that deletes the presenter's selected files on confirm and does nothing on
 * cancel.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class EditFileConfirmListener implements DialogCtrListener {

    final EditFilePresenter presenter;

    EditFileConfirmListener(EditFilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onConfirm() {
        presenter.deleteSelected();
    }

    @Override
    public void onCancel() {

    }

}
