/*
 * Answers the no-enterprise error dialog: confirm opens enterprise registration, and cancel drops
 * the SAPI session and reloads the login page.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class RegisterDialogCallback implements DialogCtrListener {
    final UserGuideFragment fragment;

    RegisterDialogCallback(UserGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.registerEnterprise();
    }

    @Override
    public void onCancel() {
        fragment.logout();
    }
}
