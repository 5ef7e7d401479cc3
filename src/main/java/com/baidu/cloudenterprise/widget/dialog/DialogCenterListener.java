/*
 * Handles the center button for image dialogs: it calls onNeutral only if the builder's listener
 * is an ExpandDialogCtrListener, then always dismisses the dialog passed to its constructor,
 * ignoring dismissOnClick.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.app.Dialog;
import android.view.View;

class DialogCenterListener implements View.OnClickListener {

    final BaseDialogBuilder owner;
    final Dialog dialog;

    DialogCenterListener(BaseDialogBuilder owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null && owner.listener instanceof ExpandDialogCtrListener) {
            ((ExpandDialogCtrListener) owner.listener).onNeutral();
        }
        dialog.dismiss();
    }
}
