/*
 * WebView client for the agreement page. It keeps every link inside the same WebView and swaps in
 * a bundled local page when the main page fails to load.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.annotation.TargetApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 
 * 用户协议加载页面
 */
class AgreementWebViewClient extends WebViewClient {

    final AgreementActivity activity;

    public AgreementWebViewClient(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation inside this WebView rather than
        // handing the link to another app.
        view.loadUrl(url);
        return true;
    }

    /**
     * On a main page load error the bundled about.html asset is shown instead. The newer overload gives
     * the same fallback on API 23 and later.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadUrl("file:///android_asset/about.html");
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
            WebResourceError error) {
        // Failures of subresources such as images or scripts are ignored, so one broken asset does
        // not replace the whole page.
        if (request.isForMainFrame()) {
            view.loadUrl("file:///android_asset/about.html");
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) {
        // HTTP error responses get no fallback; only the load-error callbacks above switch to the
        // local page.
        return;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
