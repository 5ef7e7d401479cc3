/*
 * Handles Cancel for image dialogs: it calls the builder's listener onCancel if one is set, then
 * always dismisses the dialog it was given, ignoring dismissOnClick.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {

    final BaseDialogBuilder owner;
    final Dialog dialog;

    DialogCancelListener(BaseDialogBuilder owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onCancel();
        }
        dialog.dismiss();
    }
}
