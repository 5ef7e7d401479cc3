/*
 * Click handler that closes the given popup window on any click of the view it is attached to,
 * with no further checks.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissClickListener implements View.OnClickListener {

    final PersonalCenterFragment fragment;

    final PopupWindow window;

    PopupDismissClickListener(PersonalCenterFragment fragment, PopupWindow window) {
        this.fragment = fragment;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
    }
}
