/*
 * Hosts one web page fragment under a title bar. getStartIntent packs the URL and title into the
 * launching Intent. initView builds the title bar from that title, then passes all Intent extras
 * to the fragment as its arguments. The fragment is added under a fixed tag, so a re-created
 * activity reuses the fragment the FragmentManager restored rather than stacking a second one.
 * Subclasses can swap the fragment through createFragment.
 */
package com.baidu.cloudenterprise.base.webview;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

/**
 * Webview页面基类，注意：继承该类之后，一定要调用getStartIntent方法，
 *                     不然Intent中无法携带EXTRA_URL和EXTRA_TITLE
 */
public class BaseWebViewActivity extends BaseActivity implements ICommonTitleBarClickListener {

    public static final String EXTRA_URL    = "extra_url";
    public static final String EXTRA_TITLE  = "extra_title";
    private static final String TAG         = "BaseWebViewActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.webview_activity;
    }

    /**
     * Whatever this returns receives the Intent extras as its arguments, so a replacement fragment
     * must read EXTRA_URL from getArguments.
     */
    protected BaseWebViewFragment createFragment() {
        return new BaseWebViewFragment();
    }

    @Override
    protected void initView() {
        initTitleBar();
        // After a configuration change the FragmentManager has already restored the fragment under
        // this tag, and adding again would put a second web view on top.
        if (getSupportFragmentManager().findFragmentByTag(BaseWebViewFragment.TAG) != null) {
            return;
        }
        BaseWebViewFragment webFragment = createFragment();
        // The whole extras Bundle is handed over, so the fragment reads the URL from its
        // arguments, not from the Intent.
        webFragment.setArguments(getIntent().getExtras());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content, webFragment, BaseWebViewFragment.TAG);
        transaction.commit();
    }

    protected void initTitleBar() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        // getStringExtra yields null when EXTRA_TITLE was never set, so the label then receives
        // null.
        mTitleBar.setCenterLabel(getIntent().getStringExtra(EXTRA_TITLE));
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    @Override
    public void onRightButtonClicked() {
    }

    @Override
    public void onBackButtonClicked() {
        // Back closes the whole activity; it does not step back through the page history that the
        // fragment's goBack offers.
        finish();
    }

    /**
     * 获得打开网页的Intent
     * @param activity 当前activity
     * @param activityClass 要启动的activity的class
     * @param title     网页标题
     * @param url       网页地址
     * @return 打开网页的intent
     */
    public static Intent getStartIntent(Activity activity, Class<? extends BaseWebViewActivity> activityClass, String title, String url) {
        // activityClass lets any subclass be launched with the same two extras.
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

}
