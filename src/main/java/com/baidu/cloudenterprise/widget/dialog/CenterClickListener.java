/*
 * Handles a base dialog's center button: it calls onNeutral only when the builder's listener is an
 * ExpandDialogCtrListener, then dismisses the builder's current dialog if dismissOnClick is true.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.view.View;

class CenterClickListener implements View.OnClickListener {

    final BaseDialogBuilder owner;

    CenterClickListener(BaseDialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null && owner.listener instanceof ExpandDialogCtrListener) {
            ((ExpandDialogCtrListener) owner.listener).onNeutral();
        }
        if (owner.dismissOnClick) {
            owner.dialog.dismiss();
        }
    }
}
