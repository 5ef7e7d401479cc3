/*
 * Forwards a click on the simple search bar's left label area to the host's mClickListener as
 * onBackButtonClicked.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.view.View;

class SimpleSearchBackClickListener implements View.OnClickListener {
    final SimpleSearchTitleBar simpleSearchTitleBar;

    SimpleSearchBackClickListener(SimpleSearchTitleBar host) {
        simpleSearchTitleBar = host;
    }

    @Override
    public void onClick(View v) {
        // Ignored when no listener is set.
        if (simpleSearchTitleBar.mClickListener != null) {
            simpleSearchTitleBar.mClickListener.onBackButtonClicked();
        }
    }

}
