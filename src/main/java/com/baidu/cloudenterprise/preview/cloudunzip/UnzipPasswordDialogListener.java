/*
 * Button handler for the archive password dialog. Cancel finishes the activity, while confirm
 * stores the typed text in mPassword, dismisses the dialog, hides the keyboard and calls
 * beginProcess.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.Context;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class UnzipPasswordDialogListener
    implements DialogCtrListener {
    final Context context;
    final UnzipShowDialogActivity activity;
    UnzipPasswordDialogListener(UnzipShowDialogActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {
        // The password is read before the dialog is dismissed and before beginProcess is called.
        activity.mPassword = activity.mPwdEditText.getText().toString();
        activity.mPasswordDialog.dismiss();
        activity.hideSoftKeyboard(activity.mPwdEditText, context);
        activity.beginProcess();
    }
}
