/*
 * Forwards WebView download requests unchanged to the callback of the given config. In
 * BaseWebViewFragment that callback does nothing.
 */
package com.baidu.cloudenterprise.base.webview;

import android.webkit.DownloadListener;

class ConfigDownloadListener implements DownloadListener {
    final DefaultWebViewConfig config;

    ConfigDownloadListener(DefaultWebViewConfig config) {
        this.config = config;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        config.callback.onDownloadStart(url, userAgent, contentDisposition,
                mimetype, contentLength);
    }
}
