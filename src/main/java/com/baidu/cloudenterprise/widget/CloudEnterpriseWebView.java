/*
 * A WebView whose constructors all end in init. On API 11 and above, init unregisters three named
 * JavaScript interfaces, so every instance starts without them however it is created.
 */
package com.baidu.cloudenterprise.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 内置WebView
 */
public class CloudEnterpriseWebView extends WebView {

	public CloudEnterpriseWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public CloudEnterpriseWebView(Context context) {
		super(context);

		init();
	}

	public CloudEnterpriseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	@TargetApi(11)
	public CloudEnterpriseWebView(Context context, AttributeSet attrs,
			int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);

		init();
	}

	@TargetApi(21)
	public CloudEnterpriseWebView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

    @TargetApi(11)
	private void init() {

        // 版本号不小于11时，移除searchBoxJavaBridge_接口
        if (Build.VERSION.SDK_INT >= 11) {
            // removeJavascriptInterface exists only from API 11, hence the version check and
            // @TargetApi; all three names are removed, not only the one the comment mentions.
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

	}
}
