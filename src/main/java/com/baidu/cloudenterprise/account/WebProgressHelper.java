/*
 * Puts a thin horizontal progress bar on top of a SapiWebView.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;

public class WebProgressHelper {

    /**
     * Delegates unchanged to installProgressBar.
     */
    public static void attachProgressBar(Context context, SapiWebView webView) {
        installProgressBar(context, webView);
    }

    /**
     * The bar spans the full width, is 2 dp high converted to pixels and sits at x 0, y 0 through
     * AbsoluteLayout params; any exception is caught and passed to L.e rather than thrown to the
     * caller.
     */
    public static void installProgressBar(Context context, SapiWebView webView) {
        try {
            ProgressBar bar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    SapiUtils.dip2px(context, 2), 0, 0);
            bar.setLayoutParams(params);
            webView.setProgressBar(bar);
        } catch (Exception e) {
            L.e(e);
        }
    }
}
