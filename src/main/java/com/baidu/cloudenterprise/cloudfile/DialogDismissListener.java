/*
 * Click listener that dismisses the owning rename dialog's loadingDialog, if there is one, and
 * nulls the field so a second click does nothing.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

/**
 * 点击后窗口关闭.
 *
 */
class DialogDismissListener implements View.OnClickListener {
    final RenameFolderDialog owner;

    DialogDismissListener(final RenameFolderDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.loadingDialog != null) {
            owner.loadingDialog.dismiss();
            owner.loadingDialog = null;
        }
    }
}
