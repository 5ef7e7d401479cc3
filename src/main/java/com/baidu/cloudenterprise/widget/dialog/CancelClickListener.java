/*
 * Handles a base dialog's Cancel button: it calls the builder's listener onCancel if one is set,
 * then dismisses the builder's current dialog when dismissOnClick is true.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final BaseDialogBuilder owner;

    CancelClickListener(BaseDialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onCancel();
        }

        if (owner.dismissOnClick) {
            owner.dialog.dismiss();
        }
    }
}
