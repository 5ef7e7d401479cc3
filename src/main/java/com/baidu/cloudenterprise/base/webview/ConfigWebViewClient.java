/*
 * Turns WebViewClient events into calls on the config's IWebViewCallBack. Page start and finish
 * events also carry the title read from the config's WebView. Both onReceivedError overloads end
 * in the same callback. The newer overload passes on only main-frame failures, so a failed image
 * or script does not turn the whole page into the error view.
 */
package com.baidu.cloudenterprise.base.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

class ConfigWebViewClient extends WebViewClient {
    final DefaultWebViewConfig config;
    ConfigWebViewClient(DefaultWebViewConfig config) {
        this.config = config;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String message = "onPageFinished url:" + url;
        config.callback.onPageFinished(url, config.webView.getTitle());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String message = "onPageStarted url:" + url;

        try {
            URL requrl = new URL(url);
            String host = requrl.getHost();
        } catch (MalformedURLException e) {
            e.getMessage();
        }

        config.callback.onPageStarted(url, config.webView.getTitle());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String message = "onReceivedError failingUrl:"
                + failingUrl + " ,description:" + description;
        config.callback.onReceivedError(view, errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A null request is treated as main-frame and still reported.
        if (request != null && !request.isForMainFrame()) {
            return;
        }
        config.callback.onReceivedError(view,
                error != null ? error.getErrorCode() : -1,
                error != null ? error.getDescription().toString() : null,
                request != null && request.getUrl() != null ? request.getUrl().getEncodedPath() : null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False tells the WebView to load the URL itself.
        return config.callback.shouldOverrideUrlLoading(url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // The default WebViewClient handling cancels the load, so the callback only updates the
        // UI.
        super.onReceivedSslError(view, handler, error);
        config.callback.onReceivedSslError(view, handler, error);
    }
}
