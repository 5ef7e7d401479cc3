/*
 * Click handler for the deadline dialog's close icon; it only dismisses the dialog it was built
 * with.
 */
package com.baidu.cloudenterprise.account;

import android.app.Dialog;
import android.view.View;

class DeadlineCloseListener implements View.OnClickListener {

    final DeadlineDialogHelper owner;
    final Dialog dialog;

    DeadlineCloseListener(DeadlineDialogHelper owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
