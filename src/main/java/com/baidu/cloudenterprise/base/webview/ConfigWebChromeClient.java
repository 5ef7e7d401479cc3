/*
 * Adapts WebChromeClient events to the config's IWebViewCallBack. It drops the WebView, page URL
 * and prompt default value, so the callback sees only the message and result object. The
 * callback's boolean goes back to the WebView: false lets it show its own dialog, and true means
 * the callback must confirm or cancel the result.
 */
package com.baidu.cloudenterprise.base.webview;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ConfigWebChromeClient extends WebChromeClient {
    final DefaultWebViewConfig config;

    ConfigWebChromeClient(DefaultWebViewConfig config) {
        this.config = config;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        config.callback.onProgressChanged(newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult jsResult) {
        return config.callback.onJsAlert(message, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult jsResult) {
        return config.callback.onJsConfirm(message, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult jsPromptResult) {
        // The prompt result is passed as a plain JsResult, so through this signature the callback
        // can confirm or cancel but cannot supply prompt text.
        return config.callback.onJsPrompt(message, jsPromptResult);
    }
}
