/*
 * Blocks the back key on a dialog by consuming it in onKey; every other key returns false, so the
 * dialog handles those keys as usual.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final LoadingDialogManager manager;

    BackKeyListener(LoadingDialogManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    }
}
