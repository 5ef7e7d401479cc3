/*
 * Handles a base dialog's OK button: it calls the builder's listener onConfirm if one is set, then
 * dismisses the builder's current dialog when dismissOnClick is true.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final BaseDialogBuilder owner;

    OkClickListener(BaseDialogBuilder owner) {
        this.owner = owner;
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onConfirm();
        }
        if (owner.dismissOnClick) {
            owner.dialog.dismiss();
        }
    }
}
