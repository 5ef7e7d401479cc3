/*
 * Handles the login web view's back action: when the pager is not on the login page, the guide
 * activity finishes with RESULT_CANCELED; on the login page nothing happens here.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;

import com.baidu.sapi2.SapiWebView;

class LoginBackCallback implements SapiWebView.OnBackCallback {
    final UserGuideFragment fragment;

    LoginBackCallback(UserGuideFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onBack() {
        if (fragment.mLoginPos != fragment.mViewPagerManager.getCurrentShowItemPos()) {
            fragment.finish(Activity.RESULT_CANCELED);
        }
    }
}
