/*
 * Base for HTTP requests that carries the caller's token, app id and optional client id and adds
 * account data to each request. Before sending, prepareRequest writes the cookie header in BDUSS
 * mode; buildUrl appends the common query parameters and, in AccessToken mode, the token itself;
 * buildParams adds cid. StokenHelper supplies the PANPSC and STOKEN cookie parts.
 */
package com.baidu.cloudenterprise.base.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;
import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.net.HttpRequest;
import com.baidu.cloudenterprise.kernel.net.HttpRequestFactory;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.kernel.net.UrlBuilder;

/**
 * Object used to send a http request.
 */
public abstract class BaseApiRequest extends HttpRequestFactory {

    protected final String accessToken;
    protected final String appId;
    protected final String clientId;

    /**
     * Built in blocking mode, so appendStoken may wait up to a minute on the calling thread for a
     * token callback.
     */
    private final StokenHelper tokenHelper;

    /**
     * Initializes the request with given access token and app id
     *
     * @param accessToken : access token
     * @param appId       : app id
     */

    public BaseApiRequest(String accessToken, String appId) {
        this(accessToken, appId, null);
    }

    protected BaseApiRequest(String accessToken, String appId, String clientId) {
        this.accessToken = accessToken;

        this.appId = appId;
        this.clientId = clientId;

        //如果是BDUSS 需要把BDUSS和stoken拼接起来
        tokenHelper = new StokenHelper(this.accessToken);
    }

    /*发请求前的处理，
     * BDUSS登录时把BDUSS、PANPSC和STOKEN写入cookie
    */
    @Override
    protected <T extends HttpRequest> void prepareRequest(T request) {
        // The cookie is built in the order BDUSS, PANPSC, STOKEN, joined by "; "; with an empty
        // token it starts at PANPSC or STOKEN, or stays empty.
        if (AccountManager.AuthType.BDUSS == AccountManager.authType) {
            StringBuilder cookies = new StringBuilder();
            if (!TextUtils.isEmpty(accessToken)) {
                cookies.append("BDUSS").append("=").append(accessToken);
            }
            cookies = new StringBuilder(tokenHelper.appendPanpsc(cookies.toString()));
            request.setCookie(tokenHelper.appendStoken(cookies.toString()));
        }
    }

    /* 会把通用参数添加到url上*/
    @Override
    protected String buildUrl(String url, QueryParams params) {
        // A null params gets a fresh QueryParams so the common parameters can still be added.
        if (params == null) {
            params = new QueryParams();
        }
        if (AccountManager.AuthType.AccessToken == AccountManager.authType) {
            params.addParam("access_token", accessToken);
        }

        /*添加通用参数*/
        params.addParam("devuid", AppInfo.extraTag);
        params.addParam("clienttype", RequestCommonParams.getAppKeyParam());
        params.addParam("channel", RequestCommonParams.getVersionParam());
        params.addParam("version", AppInfo.appVersion);
        params.addParam("logid", RequestCommonParams.getCommonParams());

        if (!TextUtils.isEmpty(appId)) {
            // A signature is added only when an app id is set, and before cuid and network type
            // are put into params.
            UrlBuilder.addSignature(url, params, accessToken, String.valueOf(appId));
        }


        Context context = BaseApplication.getContext();
        // Without an application context, cuid and network type are left out.
        if (context != null) {
            params.addParam("cuid", CommonParam.getCUID(context));
            UrlBuilder.addNetworkType(context, params);
        }


        // Example: "a/b" becomes "a/b?" then the params; "a/b?x=1" gets "&" first; "a/b?" gets no
        // extra separator.
        if (!url.contains("?")) {
            url += "?";
        } else if (!url.endsWith("?")) {
            url += "&";
        }

        return url + params.toString();
    }

    @Override
    protected QueryParams buildParams(QueryParams params) {

        if (params == null) {
            params = new QueryParams();
        }
        if (!TextUtils.isEmpty(clientId)) {
            params.addParam("cid", clientId);
        }
        return params;
    }
}
