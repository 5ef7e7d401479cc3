/*
 * Forwards the web view's back event to the owner's backCallback, doing nothing while none is set.
 */
package com.baidu.cloudenterprise.account;

import com.baidu.sapi2.SapiWebView;

class LoginWebBackListener implements SapiWebView.OnBackCallback {

    final LoginWebView owner;

    LoginWebBackListener(LoginWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onBack() {
        if (owner.backCallback != null)
            owner.backCallback.onBack();
    }
}
