/*
 * Exit dialog listener. Confirm only dismisses the dialog, while cancel dismisses it and finishes
 * the activity, so the negative button is the one that leaves the screen.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ShareDirExitListener implements DialogCtrListener {
    final ShareDirSettingsActivity activity;
    final Dialog dialog;
    
    ShareDirExitListener(final ShareDirSettingsActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onConfirm() {
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        activity.finish(); 
    }
}
