/*
 * Passes the web view's back event to ForgetPwdActivity.goBack, holding a reference to that
 * activity.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.sapi2.SapiWebView;

class ForgetPwdBackListener implements SapiWebView.OnBackCallback {
    final ForgetPwdActivity activity;

    ForgetPwdBackListener(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.goBack();
    }
}
