/*
 * Holds the context, WebView and callback for one load and provides the three steps
 * BaseWebViewFragment calls in order. applySettings sets zoom, viewport and user agent.
 * syncCookies replaces all cookies with the account's login cookies for the page host.
 * bindListeners installs client classes that read this object's webView and callback fields, which
 * they reach through package access.
 */
package com.baidu.cloudenterprise.base.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.widget.CloudEnterpriseWebView;
import com.baidu.sapi2.SapiAccountManager;

import java.net.MalformedURLException;
import java.net.URL;

public class DefaultWebViewConfig implements IWebViewConfig {
    protected Context context;
    protected CloudEnterpriseWebView webView;
    protected IWebViewCallBack callback;

    public DefaultWebViewConfig(Context context, CloudEnterpriseWebView webView, IWebViewCallBack callback) {
        this.context = context;
        this.webView = webView;
        this.callback = callback;
    }

    // 清空旧Cookie后，为页面所在的host写入登录态Cookie
    @Override
    public void syncCookies(String url) {
        // createInstance must come before the getInstance().sync() call at the end, or getInstance
        // has nothing to return.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String username = AccountManager.getInstance().getUserName();
        // When no user name is stored, the account session value is used instead.
        if (TextUtils.isEmpty(username)) {
            username = SapiAccountManager.getInstance().getSession("bduss");
        }

        String bduss = "BDUSS=" + username;
        String stoken = "STOKEN=" + AccountManager.getInstance().getTempKey();
        String httpOnly = "HTTPOnly";
        String cookie = "bduss " + bduss + " stoken" + stoken + " httponly" + httpOnly;

        // This clears cookies for every host, not only this one, before the three new ones are
        // set.
        cookieManager.removeAllCookie();

        try {
            URL requrl = new URL(url);
            String host = requrl.getHost();
            cookieManager.setCookie(host, bduss);
            cookieManager.setCookie(host, stoken);
            cookieManager.setCookie(host, httpOnly);
        } catch (MalformedURLException e) {
            // If the URL does not parse, the raw string is used as the cookie URL.
            cookieManager.setCookie(url, bduss);
            cookieManager.setCookie(url, stoken);
            cookieManager.setCookie(url, httpOnly);
            e.getMessage();
        }

        CookieSyncManager.getInstance().sync();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void applySettings(String url) {
        // Zoom is off. Wide viewport with overview mode fits pages laid out wider than the screen
        // to its width.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        String ua = "";
        if (url.contains(".vendor.example")) {
            ua = RequestCommonParams.getUserAgentParam();
        } else {
            ua = RequestCommonParams.getUserAgentParam();
        }

        // This string replaces the WebView's default user agent entirely.
        webSettings.setUserAgentString(ua);
    }

    @Override
    public void bindListeners() {
        // Each listener receives this object, so all events reach the callback given to the
        // constructor.
        webView.setWebViewClient(new ConfigWebViewClient(this));
        webView.setWebChromeClient(new ConfigWebChromeClient(this));
        webView.setDownloadListener(new ConfigDownloadListener(this));
    }
}
