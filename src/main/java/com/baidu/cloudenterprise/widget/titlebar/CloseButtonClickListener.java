/*
 * Forwards a close-button click to the host CloseButtonTitleBar's closeButtonListener as
 * onCloseButtonClicked.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.view.View;

class CloseButtonClickListener implements View.OnClickListener {
    final CloseButtonTitleBar closeButtonTitleBar;

    CloseButtonClickListener(CloseButtonTitleBar host) {
        closeButtonTitleBar = host;
    }

    @Override
    public void onClick(View v) {
        // The listener is read on every click, so it may be set or replaced after wiring; a null
        // listener means nothing happens.
        if (closeButtonTitleBar.closeButtonListener != null) {
            closeButtonTitleBar.closeButtonListener.onCloseButtonClicked();
        }
    }
}
