/*
 * Forwards a click to the host title bar's mClickListener as onRightButtonClicked.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.view.View;

class RightButtonClickListener implements View.OnClickListener {
    final CommonTitleBar titleBar;

    RightButtonClickListener(CommonTitleBar host) {
        titleBar = host;
    }

    @Override
    public void onClick(View v) {
        // Checked on each click; a null listener drops it.
        if (titleBar.mClickListener != null) {
            titleBar.mClickListener.onRightButtonClicked();
        }
    }
}
