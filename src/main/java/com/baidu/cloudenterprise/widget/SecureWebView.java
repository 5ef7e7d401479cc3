/*
 * A WebView whose constructors all call init, which removes three named JavaScript bridge objects
 * as soon as the view is built. Pages loaded later therefore cannot reach objects under those
 * names.
 */
package com.baidu.cloudenterprise.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SecureWebView extends WebView {

	public SecureWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SecureWebView(Context context) {
		super(context);
		init();
	}

	public SecureWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    @TargetApi(11)
	private void init() {
        // removeJavascriptInterface exists only from API level 11, so older devices skip removing
        // these named bridges.
        if (Build.VERSION.SDK_INT >= 11) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
    }
}
