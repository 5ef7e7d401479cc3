/*
 * Receives web login results for a LoginWebView. Success is forwarded to the hosting activity's
 * loginSuccess. Failure shows a toast with the result code, and forgot-password opens
 * ForgetPwdActivity.
 */
package com.baidu.cloudenterprise.account;

import android.content.Intent;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

/**
 * web登录监听器
 *
 */
class LoginAuthorizationListener extends AuthorizationListener {

    final LoginWebView owner;

    LoginAuthorizationListener(LoginWebView owner) {
        this.owner = owner;
    }

    /**
     * The owner's context is cast to UserGuideActivity, so this works only when the LoginWebView
     * was created with that activity; any other context throws ClassCastException.
     */
    @Override
    public void onSuccess() {
        ((UserGuideActivity) owner.context).loginSuccess();
    }

    @Override
    public void onFailed(int resultCode, String resultMsg) {
        String resStr = owner.context.getResources().getString(R.string.login_fail);
        resStr = String.format(resStr, resultCode);
        // The login_fail string must hold a placeholder that accepts the int result code.
        ToastUtils.showToast(String.format(owner.context.getResources().getString(R.string.login_fail),
                resultCode));

    }

    @Override
    public boolean onForgetPwd() {
        Intent intent = new Intent(owner.context, ForgetPwdActivity.class);
        owner.context.startActivity(intent);
        // Returns true once the password screen has been started.
        return true;
    }

}
