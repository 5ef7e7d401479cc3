/*
 * Shows the password-recovery web page in a SapiWebView with a progress bar, and hands this
 * activity to the back, finish and change-password callbacks. goBack walks back through the web
 * page's history before closing the screen, while the title bar's back button closes it at once.
 */
package com.baidu.cloudenterprise.account;

import android.os.Bundle;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.sapi2.SapiWebView;

public class ForgetPwdActivity extends BaseActivity implements ICommonTitleBarClickListener {

    private static final String TAG = "ForgetPwdActivity";

    private SapiWebView mSapiWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.forget_pwd_activity;
    }
    
    @Override
    protected void initView() {
        initTitleBar();
        mSapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        WebProgressHelper.attachProgressBar(this, mSapiWebView);
        mSapiWebView.setOnBackCallback(new ForgetPwdBackListener(this));
        mSapiWebView.setOnFinishCallback(new ForgetPwdFinishListener(this));
        mSapiWebView.setChangePwdCallback(new ForgetPwdChangePwdListener(this));

        // All callbacks are registered before the page loads, so they are in place for anything
        // the page triggers.
        mSapiWebView.loadForgetPwd();
    }

    @Override
    public void setTranslucentStatusBar() {
    }

    private void initTitleBar() {
        // mTitleBar is declared in BaseActivity and is built here over the window's decor view.
        mTitleBar = new CommonTitleBar(this, this.getWindow().getDecorView());
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setCenterLabel(R.string.retrieve_pwd);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    final void goBack() {
        // When the web view has not been set up by initView yet, the activity simply finishes.
        if (mSapiWebView == null) {
            this.finish();
            return;
        }

        if (mSapiWebView.canGoBack()) {
            mSapiWebView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public void onBackButtonClicked() {
        // Unlike goBack, this finishes without stepping back through the web history.
        this.finish();
    }

    @Override
    public void onRightButtonClicked() {
    }
}
