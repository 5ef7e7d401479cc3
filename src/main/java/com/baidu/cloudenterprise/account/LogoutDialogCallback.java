/*
 * Confirming the single-button error dialog from UserGuideFragment.showError drops the SAPI
 * session and reloads the login page; cancel does nothing.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class LogoutDialogCallback implements DialogCtrListener {

    final UserGuideFragment fragment;

    LogoutDialogCallback(UserGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.logout();
    }

    @Override
    public void onCancel() {
        //not use
    }
}
