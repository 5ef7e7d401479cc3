/*
 * Wraps the login web view as an ItemView. The constructor inflates login_view. initWebView then
 * finds the web view, attaches a progress bar, and wires the back, finish and authorization
 * listeners. Finally it loads either the login page or the quick registration page. The back and
 * finish listeners read their callbacks when events arrive, so the setters work before or after
 * initWebView. setQuickRegMode must be called before initWebView to take effect. Every method
 * touching webView except refreshWebView requires initWebView to have run.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.cloudenterprise.R;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.SapiWebView.OnBackCallback;
import com.baidu.sapi2.SapiWebView.OnFinishCallback;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/*
 * 用于加载 SapiWebView 以及设置相关回调接口等
 */
public class LoginWebView implements ItemView {

    private SapiWebView webView;

    private LayoutInflater inflater;

    private View rootView;

    /**
     * Package-visible so the listener classes can reach it; LoginAuthorizationListener casts it to
     * UserGuideActivity.
     */
    Context context;

    OnBackCallback backCallback;

    OnFinishCallback finishCallback;

    private boolean quickRegMode = false;

    /**
     * One listener instance, created with the object and reused on every initWebView call.
     */
    private AuthorizationListener authListener = new LoginAuthorizationListener(this);

    public LoginWebView(Context context) {
        // 加载view
        this.context = context;
        inflater = LayoutInflater.from(context);
        // If inflation is skipped, rootView stays null; initWebView then returns early and
        // getItemView returns null.
        if (inflater != null) {
            rootView = inflater.inflate(getLayoutId(), null);
        }
    }

    private int getLayoutId() {
        return R.layout.login_view;
    }

    public void initWebView() {
        if (context == null || rootView == null) {
            return;
        }
        // inflate sapi webview 并加载view
        webView = (SapiWebView) rootView.findViewById(R.id.sapi_webview);
        WebProgressHelper.attachProgressBar(context, webView);
        webView.requestFocus();
        webView.setOnBackCallback(new LoginWebBackListener(this));
        webView.setOnFinishCallback(new LoginWebFinishListener(this));
        webView.setAuthorizationListener(authListener);
        if (quickRegMode) {
            loadQuickRegPage();
        } else {
            loadLoginPage();
        }
    }

    public void reloadLogin() {
        loadLoginPage();
    }

    public void setQuickRegMode(boolean quickRegMode) {
        this.quickRegMode = quickRegMode;
    }

    private void loadLoginPage() {
        // An empty list loads the login page with no extra parameters.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        webView.loadLogin(nameValuePairs);
    }

    public void loadQuickRegPage() {
        webView.loadQuickUserReg();
    }

    /**
     * 恢复webview状态
     */
    public void refreshWebView() {
        if (webView != null) {
            // The current scroll position is passed as both the new and old value, so the callback
            // fires without any movement being reported.
            webView.onScrollChanged(webView.getScrollX(), webView.getScrollY(), webView.getScrollX(), webView.getScrollY());
            webView.requestFocus();
        }
    }

    public void setFinishCallback(OnFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setBackCallback(OnBackCallback backCallback) {
        this.backCallback = backCallback;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
        imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void finishWebView() {
        webView.finish();
    }

    @Override
    public View getItemView() {
        // Match-parent layout params are applied on each call before the shared root view is
        // returned.
        if (rootView != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);
        }
        return rootView;
    }

    @Override
    public void clear() {
    }
}
