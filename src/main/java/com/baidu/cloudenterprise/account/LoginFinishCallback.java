/*
 * Handles the login web view's finish action. On the login page it returns to the last guide page,
 * or cancels the activity when login is the only page (size 1). From any other page it cancels.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;

import com.baidu.sapi2.SapiWebView;

class LoginFinishCallback implements SapiWebView.OnFinishCallback {
    final UserGuideFragment fragment;

    LoginFinishCallback(UserGuideFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onFinish() {
        if (fragment.mLoginPos == fragment.mViewPagerManager.getCurrentShowItemPos()) {
            if (fragment.mViewPagerManager.getPageSize() == 1) {
                fragment.finish(Activity.RESULT_CANCELED);
            } else {
                fragment.gotoGuidencePage();
            }
        } else {
            fragment.finish(Activity.RESULT_CANCELED);
        }
    }
}
