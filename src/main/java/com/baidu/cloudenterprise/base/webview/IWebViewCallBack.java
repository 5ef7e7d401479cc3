/*
 * Callback surface that the config's page, Chrome and download clients forward to, with
 * WebView-specific arguments mostly removed. The boolean methods hand their result straight back
 * to the WebView, where false keeps its default handling. BaseWebViewFragment implements it to
 * drive its page and empty views.
 */
package com.baidu.cloudenterprise.base.webview;

import android.net.http.SslError;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface IWebViewCallBack {
    void onProgressChanged(int newProgress);

    boolean onJsAlert(String message, JsResult result);

    boolean onJsConfirm(String message, JsResult result);

    boolean onJsPrompt(String message, JsResult result);

    void onPageFinished(String url, String title);

    void onPageStarted(String url, String title);

    void onReceivedError(WebView view, int errorCode, String description,
                         String failingUrl);

    boolean shouldOverrideUrlLoading(String url);

    void onDownloadStart(String url, String userAgent,
                         String contentDisposition, String mimetype, long contentLength);

    void onReceivedSslError(WebView view, SslErrorHandler handler,
                            SslError error);
}
