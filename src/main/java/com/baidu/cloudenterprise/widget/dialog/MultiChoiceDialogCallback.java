/*
 * Forwards base-dialog button clicks: OK passes which -1 (BUTTON_POSITIVE) and the checkbox state
 * to the multi-choice listener, and Cancel passes -2 (BUTTON_NEGATIVE); each then dismisses the
 * dialog.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.app.Dialog;

class MultiChoiceDialogCallback implements DialogCtrListener {

    final MultiChoiceDialogBuilder owner;
    final Dialog dialog;

    MultiChoiceDialogCallback(MultiChoiceDialogBuilder owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        owner.multiChoiceListener.onClick(dialog, -1, owner.checkBox.isChecked());
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        owner.negativeClickListener.onClick(dialog, -2);
        dialog.dismiss();
    }

}
