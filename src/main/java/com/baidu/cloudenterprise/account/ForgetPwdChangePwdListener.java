/*
 * Closes ForgetPwdActivity as soon as the web view reports a successful password change.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.sapi2.SapiWebView;

/**
 * 修改密码结果返回监听器
 *
 */
class ForgetPwdChangePwdListener implements SapiWebView.ChangePwdCallback {

    final ForgetPwdActivity activity;

    ForgetPwdChangePwdListener(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.finish();
    }
}
