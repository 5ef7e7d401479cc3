/*
 * The three setup steps for a web view. BaseWebViewFragment calls applySettings, then syncCookies
 * for matching hosts, then bindListeners.
 */
package com.baidu.cloudenterprise.base.webview;

public interface IWebViewConfig {
    void bindListeners();

    void syncCookies(String url);

    void applySettings(String url);
}
