/*
 * Shows the enterprise-registration screen: getLayoutId names its layout and initView builds the
 * title bar over the window's decor view. The bar reports its clicks back to this activity, where
 * the back button closes the screen and the right button does nothing.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.content.Intent;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

/**
 * Enterprise registration, offered to a user who belongs to no enterprise: a title bar and a
 * short text on where enterprises are registered.
 */
public class RegisterEnterpriseActivity extends BaseActivity implements ICommonTitleBarClickListener {

    /**
     * Only builds the explicit intent; the caller decides how to start it.
     */
    public static Intent getStartIntent(Activity activity) {
        return new Intent(activity, RegisterEnterpriseActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_enterprise;
    }

    @Override
    protected void initView() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setCenterLabel(R.string.register_enterprise_title);
        // Without this listener, the back arrow made visible above would not close the screen.
        mTitleBar.setTopTitleBarClickListener(this);
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onRightButtonClicked() {
    }
}
