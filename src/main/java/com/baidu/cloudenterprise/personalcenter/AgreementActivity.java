/*
 * Shows the user agreement page from the server in a CloudEnterpriseWebView. onCreate sets up the
 * title bar, and initView configures the web view, clears cookies and starts the load. onDestroy
 * tears the web view down, and the back button finishes the activity.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.widget.CloudEnterpriseWebView;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

/**
 * 用户协议页面
 */
public class AgreementActivity extends BaseActivity implements ICommonTitleBarClickListener {
    private static final String TAG = "AgreementActivity";
    private static final String ABOUT_FILE_LOCAL = "file:///android_asset/about.html";
    /**
     * Computed once, when the class is initialised, from the base URL returned at that moment plus
     * a fixed path; later changes to the base URL do not reach this constant.
     */
    private static final String ABOUT_FILE_NET = ServerUrls.getPanBaseUrl() + "enterprise/userpage/duty";

    private CloudEnterpriseWebView webview;
    private EmptyView mEmptyView;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        initTitleBar();
    }

    protected void initTitleBar() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setCenterLabel(R.string.protocol_text);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // webview stays null if initView never ran. Destroying it here, before super.onDestroy,
        // releases the page and its drawing cache while the activity is still being torn down.
        if (webview != null) {
            webview.destroyDrawingCache();
            webview.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onRightButtonClicked() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected void initView() {
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        webview = (CloudEnterpriseWebView) findViewById(R.id.webView);
        webview.setBackgroundResource(R.color.white);
        // removeJavascriptInterface exists only from API 11 (Honeycomb), hence the version check;
        // it detaches any object exposed to page scripts under that name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webview.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webview.setWebViewClient(new AgreementWebViewClient(this));
        WebSettings settings = webview.getSettings();
        // Wide viewport lets the page's own viewport settings decide its layout width, and
        // JavaScript must be on for the page's scripts to run.
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        // CookieManager is shared by every web view in the process, so this clears all of their
        // cookies, not just this page's, before the request goes out.
        CookieManager.getInstance().removeAllCookie();
        webview.loadUrl(ABOUT_FILE_NET);
    }
}
