/*
 * Builds and runs the GET requests to the enterprise endpoints under ServerUrls' pan base URL.
 * Each method appends its path, adds query parameters, builds the request with the BaseApiRequest
 * helpers and lets an HttpRequester run it with a dedicated parser that yields the return type.
 * Network, server, key-store and JSON failures all reach the caller as checked exceptions, which
 * the tasks in this package map to receiver results.
 */
package com.baidu.cloudenterprise.account.api;

import com.baidu.cloudenterprise.account.api.model.GetCompanyProductConfResponse;
import com.baidu.cloudenterprise.account.api.model.GetEnterpriseInfoResponse;
import com.baidu.cloudenterprise.account.api.model.GetUserInfoResponse;
import com.baidu.cloudenterprise.account.api.parser.CompanyProductConfParser;
import com.baidu.cloudenterprise.account.api.parser.EnterpriseInfoParser;
import com.baidu.cloudenterprise.account.api.parser.QuotaParser;
import com.baidu.cloudenterprise.account.api.parser.UserInfoParser;
import com.baidu.cloudenterprise.account.api.parser.UserLoginInfoParser;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 企业服务器的api
 */
public class EnterpriseApi extends BaseApiRequest {
    /**
     * @param bduss
     * @param sign2
     */
    protected EnterpriseApi(String bduss, String sign2) {
        // Form without an stoken, used by EnterpriseInfoTask for the info and login-state calls.
        super(bduss, sign2);
    }

    public EnterpriseApi(String bduss, String sign2, String stoken) {
        super(bduss, sign2, stoken);
    }

    public GetEnterpriseInfoResponse getEnterpriseInfo(int time) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/company/getinfo";
        QueryParams params = new QueryParams();
        // The int goes out as the type parameter in decimal; EnterpriseInfoTask passes 1.
        params.addParam("type", String.valueOf(time));
        HttpRequester<GetEnterpriseInfoResponse> requester = new HttpRequester<GetEnterpriseInfoResponse>();
        return requester.execute(buildGetRequest(url, params), new EnterpriseInfoParser());
    }

    public int getLoginState() throws IOException, RemoteException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/user/logininfo";
        HttpRequester<Integer> requester = new HttpRequester<Integer>();
        // No query parameters: buildSimpleGetRequest is used and UserLoginInfoParser reduces the
        // reply to an int state.
        return requester.execute(buildSimpleGetRequest(url), new UserLoginInfoParser());
    }

    public QuotaBean getQuota(long uk) throws IOException, RemoteException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/company/getquota";
        QueryParams params = new QueryParams();
        // uk is sent only when positive; with 0 the request carries no uk, and QuotaTask then
        // expects a company quota back.
        if (uk > 0) {
            params.addParam("uk", String.valueOf(uk));
        }
        HttpRequester<QuotaBean> requester = new HttpRequester<QuotaBean>();
        return requester.execute(buildGetRequest(url, params), new QuotaParser());
    }

    public GetUserInfoResponse getUserInfo(ArrayList<Long> uids) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/user/info";
        QueryParams params = new QueryParams();
        // The ids become a JSON array string, e.g. uids 12 and 34 send users=[12,34].
        JSONArray usersArray = new JSONArray(uids);
        params.addParam("users", usersArray.toString());
        HttpRequester<GetUserInfoResponse> requester = new HttpRequester<GetUserInfoResponse>();
        return requester.execute(buildGetRequest(url, params), new UserInfoParser());
    }

    public GetCompanyProductConfResponse getCompanyProductConf(int isBuy) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/company/getconf";
        QueryParams params = new QueryParams();
        // Sent as a decimal string, e.g. 1 becomes is_buy=1.
        params.addParam("is_buy", String.valueOf(isBuy));
        HttpRequester<GetCompanyProductConfResponse> requester = new HttpRequester<GetCompanyProductConfResponse>();
        return requester.execute(buildGetRequest(url, params), new CompanyProductConfParser());
    }
}
