/*
 * Closes ForgetPwdActivity when the web view reports that its flow has finished.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.sapi2.SapiWebView;

class ForgetPwdFinishListener implements SapiWebView.OnFinishCallback {

    final ForgetPwdActivity activity;

    ForgetPwdFinishListener(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
