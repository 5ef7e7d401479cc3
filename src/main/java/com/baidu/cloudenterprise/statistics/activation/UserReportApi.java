/*
 * Sends the user-report GET request for an action and returns the uinfo string from the reply. The
 * URL is the pan root plus the report path. The current time in epoch milliseconds and the action
 * go in as query parameters. buildGetRequest assembles the request, and HttpRequester runs it with
 * a ReportUserResultParser bound to the same action.
 */
package com.baidu.cloudenterprise.statistics.activation;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.statistics.activation.io.parser.ReportUserResultParser;

import org.json.JSONException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

public class UserReportApi extends BaseApiRequest{

    public UserReportApi(String appId, String uid, String token) {
        super(appId, uid, token);
    }

    public String reportUser(String action) throws RemoteException, IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException {
        String url = ServerUrls.getPanRootUrl() + "enterprise/report/user";
        QueryParams params = new QueryParams();
        long timestamp_long = System.currentTimeMillis();
        String timestamp = String.valueOf(timestamp_long);
        params.addParam("timestamp", timestamp);
        params.addParam("action", action);

        String info = "url:" + url + "&timestamp=" + timestamp_long + "&action=" + action;
       // The parser throws RemoteException on any nonzero errno, so a returned value means the
       // server answered with errno 0.
       return (String) new HttpRequester<String>().execute(buildGetRequest(url, params), new ReportUserResultParser(action));
    }
}
