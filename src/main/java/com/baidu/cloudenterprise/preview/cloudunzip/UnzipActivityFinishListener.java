/*
 * Dialog callback that closes the owning UnzipShowDialogActivity whichever button is pressed;
 * onCancel and onConfirm both just call finish on the activity given at construction.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class UnzipActivityFinishListener
    implements DialogCtrListener {
    final UnzipShowDialogActivity activity;

    UnzipActivityFinishListener(UnzipShowDialogActivity cunzipshowdialogactivity) {
        activity = cunzipshowdialogactivity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }
}
