/*
 * Key handler that closes the popup when Back is pressed while the popup is showing.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/** 
 * 退出KeyListener
 */
class PopupDismissKeyListener implements View.OnKeyListener {
    final PersonalCenterFragment fragment;

    final PopupWindow window;

    PopupDismissKeyListener(PersonalCenterFragment fragment, PopupWindow window) {
        this.fragment = fragment;
        this.window = window;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && window.isShowing()) {
            window.dismiss();
            // Returning true consumes the Back key. Other keys, or Back while the popup is hidden,
            // return false and are handled elsewhere.
            return true;
        } else {
            return false;
        }
    }
}
