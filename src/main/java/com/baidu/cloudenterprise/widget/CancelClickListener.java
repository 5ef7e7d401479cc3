package com.baidu.cloudenterprise.widget;

import android.view.View;

/**
 * Cancel button of the share popup: closes the menu without choosing a channel.
 */
class CancelClickListener implements View.OnClickListener {
    final ShareItemPopupMenu menu;

    CancelClickListener(ShareItemPopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.closePopupWindow();
    }
}
