/*
 * A click handler that dismisses the edit dialog it was built with and does nothing else.
 */
package com.baidu.cloudenterprise.widget;

import android.view.View;

/**
 * 取消
 */
class EditDialogDismissListener implements View.OnClickListener {
    final EditLoadingDialog dialog;

    EditDialogDismissListener(EditLoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
