/*
 * Lets the back key close the popup menu. The key is consumed only when the popup window exists
 * and is showing.
 */
package com.baidu.cloudenterprise.widget;

import android.view.KeyEvent;
import android.view.View;

/**
 * 监听弹出菜单返回键
 */
class PopupMenuKeyListener implements View.OnKeyListener {
    final PopupMenu menu;

    PopupMenuKeyListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Any other key, or back with no visible popup, returns false, so the event passes on to
        // other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menu.mPopupWindow != null && menu.mPopupWindow.isShowing()) {
                menu.dismiss();
                handled = true;
            }
        }
        return handled;
    }
}
