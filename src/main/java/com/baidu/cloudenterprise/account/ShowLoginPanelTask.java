/*
 * Posted 500 ms after the login button starts scrolling to the login page, to refresh the login
 * web view.
 */
package com.baidu.cloudenterprise.account;

class ShowLoginPanelTask implements Runnable {
    final UserGuideFragment fragment;

    ShowLoginPanelTask(UserGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mLoginView.refreshWebView();
    }
}
