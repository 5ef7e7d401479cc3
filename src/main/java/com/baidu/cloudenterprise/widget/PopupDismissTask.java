/*
 * A Runnable that closes the menu's popup window by calling dismiss on the window itself.
 */
package com.baidu.cloudenterprise.widget;

class PopupDismissTask implements Runnable {
    final PopupMenu menu;

    PopupDismissTask(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.mPopupWindow.dismiss();
    }
}
