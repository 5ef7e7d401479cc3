package com.baidu.cloudenterprise.widget;

/**
 * Dismisses a SingleChoicePopupMenu's window once its closing animation has run.
 */
class DismissRunnable implements Runnable {
    final SingleChoicePopupMenu menu;

    DismissRunnable(SingleChoicePopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.mPopupWindow.dismiss();
    }
}
