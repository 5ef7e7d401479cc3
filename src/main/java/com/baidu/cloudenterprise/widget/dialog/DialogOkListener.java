/*
 * Handles OK for image dialogs: it calls the builder's listener onConfirm if one is set, then
 * always dismisses the dialog given to its constructor, whatever dismissOnClick is.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.app.Dialog;
import android.view.View;

class DialogOkListener implements View.OnClickListener {

    final BaseDialogBuilder owner;
    final Dialog dialog;

    DialogOkListener(BaseDialogBuilder owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onConfirm();
        }
        dialog.dismiss();
    }
}
