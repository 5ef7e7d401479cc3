/*
 * Listener for the path confirmation dialog: confirm dismisses it and returns the chosen path
 * through selectPath, while cancel only dismisses it and leaves the picker open.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class PathConfirmListener implements DialogCtrListener {

    final PickFilePathActivity pickActivity;
    final Dialog dialog;

    PathConfirmListener(PickFilePathActivity pickActivity, Dialog dialog) {
        this.pickActivity = pickActivity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        pickActivity.selectPath();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
