/*
 * Dialog key listener that consumes the back key, both its down and up events, so the dialog is
 * not closed by back. All other keys return false and get the default handling.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.DialogInterface;
import android.view.KeyEvent;

class InviteesBackKeyListener implements DialogInterface.OnKeyListener {
    final InviteesListActivity activity;

    InviteesBackKeyListener(InviteesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 如果是back键，则屏蔽
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
