/*
 * On click, hides the host's mRightBtnTag and then forwards onRightButtonClicked to mClickListener
 * if one is set.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.view.View;

class RightTagHidingClickListener implements View.OnClickListener {
    final CommonTitleBar titleBar;

    RightTagHidingClickListener(CommonTitleBar host) {
        titleBar = host;
    }

    @Override
    public void onClick(View v) {
        // The tag is hidden even when no listener is set.
        titleBar.mRightBtnTag.setVisibility(View.GONE);
        if (titleBar.mClickListener != null) {
            titleBar.mClickListener.onRightButtonClicked();
        }
    }
}
