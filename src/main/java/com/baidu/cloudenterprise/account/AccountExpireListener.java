/*
 * Callback for the expiry dialog. Confirm asks the handler to log out through relogin, using the
 * activity captured when the dialog was built, and cancel does nothing.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

/**
 * 当收到用户到期回调后，要做的后续处理
 *
 */
class AccountExpireListener implements DialogCtrListener {

    final AccountExpireHandler handler;
    final Activity activity;

    AccountExpireListener(AccountExpireHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // 退出登录
        handler.relogin(activity);
    }

    @Override
    public void onCancel() {

    }
}
