/*
 * Forwards the web view's finish event to the owner's finishCallback, doing nothing while none is
 * set.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.sapi2.SapiWebView;

class LoginWebFinishListener implements SapiWebView.OnFinishCallback {

    final LoginWebView owner;

    LoginWebFinishListener(LoginWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        if (owner.finishCallback != null)
            owner.finishCallback.onFinish();
    }
}
