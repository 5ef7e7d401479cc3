/*
 * Reports a tapped entry's id to the menu's item-click listener, if one is set. It then closes the
 * menu whether or not a listener was there.
 */
package com.baidu.cloudenterprise.widget;

import android.view.View;

class PopupMenuItemClickListener implements View.OnClickListener {
    final PopupMenu menu;
    final PopupMenuItem2 item;

    PopupMenuItemClickListener(PopupMenu menu, PopupMenuItem2 item) {
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (null != menu.mOnMenuItemClickListener) {
            menu.mOnMenuItemClickListener.onMenuItemClick(item.itemId);
        }
        menu.dismiss();
    }
}
