/*
 * Shows one URL in a WebView and switches between the page and an empty or error view as loading
 * goes on. onViewCreated reads the URL from the arguments and calls load. load appends common
 * request parameters for the enterprise domain, builds a DefaultWebViewConfig that applies
 * settings, syncs login cookies for matching hosts and binds listeners, then loads the page. Those
 * listeners call back into this fragment's IWebViewCallBack methods. onPageStarted hides the page
 * and shows a loading state, both error callbacks go through loadError, and onPageFinished reveals
 * the page only if no error was flagged since that start.
 */
package com.baidu.cloudenterprise.base.webview;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.widget.CloudEnterpriseWebView;
import com.baidu.cloudenterprise.widget.EmptyView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class BaseWebViewFragment extends BaseFragment implements
        IWebViewCallBack {
    public static final String TAG = "WebViewFragment";
    public static final String NAMESPACE = "cloudenterprise";
    protected CloudEnterpriseWebView mWebView;
    private IWebViewTitleChangeCallBack mListener;
    private IWebViewConfig mWebViewConfig;
    private IWebViewDownloadCallBack mDownloadListener;
    private EmptyView mEmptyView;

    /**
     * Set by loadError and cleared at each onPageStarted; it stops onPageFinished from revealing a
     * page that failed.
     */
    private boolean mLoadError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run first, since load and the visibility calls below use mWebView.
        initWebView(view);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        try {
            String url = getArguments().getString(BaseWebViewActivity.EXTRA_URL);
            if (TextUtils.isEmpty(url)) {
                mEmptyView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
            } else {
                mEmptyView.setVisibility(View.INVISIBLE);
                load(url);
            }

            // The listener keeps the URL without parameters, and each refresh goes through load
            // again. If the URL was empty, refresh calls load with that empty string.
            mEmptyView.setRefreshListener(new RefreshClickListener(this, url));
        } catch (Exception e) {

        }
    }

    protected void initWebView(View view) {
        mWebView = (CloudEnterpriseWebView) view.findViewById(R.id.content_webview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A JavaScript interface by this name is removed before JavaScript is enabled below.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * This is final, so the order stays fixed. Parameters are added first, then the config is
     * built for that final URL, so cookie host and user agent match what is loaded.
     */
    final void load(String url) {

        String realUrl = addParams(url);
        initWebViewConfig(realUrl);
        mWebView.loadUrl(realUrl);
    }

    // 企业云域名的地址追加公共请求参数，参数放在"?"之后、"#"之前
    private String addParams(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("cloud.vendor.example")) {
            String addParams = getUrlParams();
            // With no parameters to add, the URL is returned unchanged.
            if (TextUtils.isEmpty(addParams)) {
                return url;
            }

            StringBuilder sb = new StringBuilder();
            int mark = url.indexOf("?");
            int pound = url.indexOf("#");

            // Example: ".../p?x=1#f" becomes ".../p?PARAMS&x=1#f"; ".../p#f" becomes
            // ".../p?PARAMS#f"; ".../p" becomes ".../p?PARAMS". A '?' after '#' belongs to the
            // fragment, so ".../a#b?c" takes the second branch and becomes ".../a?PARAMS#b?c".
            if (mark > 0 && (pound < 0 || mark < pound)) {
                sb.append(url.substring(0, mark + 1));
                sb.append(addParams);
                sb.append("&");
                sb.append(url.substring(mark + 1));
            } else if (pound > 0) {
                sb.append(url.substring(0, pound));
                sb.append("?");
                sb.append(addParams);
                sb.append(url.substring(pound));
            } else {
                sb.append(url);
                sb.append("?");
                sb.append(addParams);
            }

            url = sb.toString();
        }

        return url;
    }

    /**
     * addParams supplies '?' and '&' itself, so the returned string is inserted as is.
     */
    protected String getUrlParams() {

        QueryParams params = new QueryParams();
        params.addParam("devuid", AppInfo.extraTag);
        params.addParam("clienttype", RequestCommonParams.getAppKeyParam());
        params.addParam("channel", RequestCommonParams.getVersionParam());
        params.addParam("version", AppInfo.appVersion);
        params.addParam("logid", RequestCommonParams.getCommonParams());

        return params.toString();
    }

    /**
     * Every load creates a new config and new listener objects, which replace the earlier ones on
     * the same WebView.
     */
    private void initWebViewConfig(String url) {
        mWebViewConfig = new DefaultWebViewConfig(getActivity(), mWebView, this);
        mWebViewConfig.applySettings(url);
        if (isVendorHost(url)) {
            mWebViewConfig.syncCookies(url);
        }
        mWebViewConfig.bindListeners();
        String message = "initWebViewConfig url:" + url;
    }

    private static boolean isVendorHost(String url) {
        try {
            String host = new URL(url).getHost();
            return host != null && host.toLowerCase(Locale.ROOT).endsWith(".vendor.example");
        } catch (MalformedURLException e) {
            // An unparseable URL gets no cookies.
            return false;
        }
    }

    /**
     * Unlike onViewCreated, this does not replace the refresh listener, which still holds the URL
     * from creation.
     */
    public void updateView(String url) {
        if (TextUtils.isEmpty(url)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        } else {
            load(url);
        }
    }

    /**
     * Returns whether a history step was taken, so a caller can close its screen when it gets
     * false.
     */
    public boolean goBack() {
        boolean retValue = mWebView.canGoBack();
        if (retValue) {
            mWebView.goBack();
        }
        return retValue;
    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    @Override
    public boolean onJsAlert(String message, JsResult result) {
        // Returning false from the JavaScript dialog hooks leaves the WebView to show its own
        // dialogs.
        return false;
    }

    @Override
    public boolean onJsConfirm(String message, JsResult result) {
        return false;
    }

    @Override
    public boolean onJsPrompt(String message, JsResult result) {
        return false;
    }

    @Override
    public void onPageFinished(String url, String title) {
        // An error flagged after the last onPageStarted keeps the error view on screen.
        if (!mLoadError) {
            mEmptyView.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStarted(String url, String title) {
        mLoadError = false;
        // The page stays hidden during the load while the empty view shows loading text, until
        // onPageFinished or loadError.
        mWebView.setVisibility(View.INVISIBLE);
        mEmptyView.setLoading(R.string.loading);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // False lets the WebView load the link itself inside this view.
        return false;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        loadError();
    }

    /**
     * Both onReceivedError and onReceivedSslError end here; subclasses can override the error
     * display.
     */
    protected void loadError() {
        mLoadError = true;
        mEmptyView.setLoadError(R.string.load_network_exception, R.drawable.empty_error);
        mEmptyView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public String getOriginalUrl() {
        return mWebView.getOriginalUrl();
    }

    @Override
    public void onDestroy() {
        // Listeners are detached and data cleared while the WebView is still alive. destroy() must
        // come last, since a destroyed WebView accepts no further calls.
        mWebView.setVisibility(View.GONE);
        mWebView.setWebViewClient(null);
        mWebView.setDownloadListener(null);
        mWebView.clearCache(false);
        mWebView.destroyDrawingCache();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.clearSslPreferences();
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Callable from page script once this object is registered as a JavaScript interface; it
     * returns the display width in pixels.
     */
    @JavascriptInterface
    public int onWebViewGetWidth() {
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    public void setTitleChangeListener(IWebViewTitleChangeCallBack listener) {
        mListener = listener;
    }

    public void setDownloadListener(IWebViewDownloadCallBack downloadListener) {
        mDownloadListener = downloadListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface IWebViewTitleChangeCallBack {
    }

    public interface IWebViewDownloadCallBack {
    }

}
