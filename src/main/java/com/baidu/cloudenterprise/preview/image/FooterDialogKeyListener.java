/*
 * Dialog key listener that reports the back key as handled, so it does not reach the dialog's own
 * back handling. It returns false for every other key.
 */
package com.baidu.cloudenterprise.preview.image;

import android.content.DialogInterface;
import android.view.KeyEvent;

class FooterDialogKeyListener implements DialogInterface.OnKeyListener {
    final ImageFooterToolsBarFragment fragment;

    FooterDialogKeyListener(ImageFooterToolsBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
