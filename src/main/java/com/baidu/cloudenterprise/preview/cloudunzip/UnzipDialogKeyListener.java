/*
 * Key handler for the extract dialogs that finishes UnzipShowDialogActivity on the back key and
 * reports every other key as unhandled.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.DialogInterface;
import android.view.KeyEvent;

class UnzipDialogKeyListener implements DialogInterface.OnKeyListener {
    final UnzipShowDialogActivity activity;

    UnzipDialogKeyListener(UnzipShowDialogActivity activity) {
        this.activity = activity;
    }

    // Key code 4 is the back key.
    @Override
    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // Returning true marks the key as consumed; false lets the dialog apply its default
        // handling.
        boolean flag = true;
        if(i == 4) {
            activity.finish();
        } else {
            flag = false;
        }
        return flag;
    }
}
