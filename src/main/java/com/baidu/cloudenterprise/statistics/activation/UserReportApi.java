package com.baidu.cloudenterprise.statistics.activation;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.statistics.activation.io.parser.ReportUserResultParser;

public class UserReportApi extends BaseApiRequest{

    public UserReportApi(String appId, String uid, String token) {
        super(appId, uid, token);
    }

    /**
     * Sends the action with the current epoch-millisecond timestamp. The result is the server's
     * uinfo, and on success the parser also stores today's date under the action name.
     */
    public String reportUser(String action){
        String url = ServerUrls.getPanRootUrl() + "enterprise/report/user";
        QueryParams params = new QueryParams();
        long timestamp_long = System.currentTimeMillis();
        String timestamp = String.valueOf(timestamp_long);
        params.addParam("timestamp", timestamp);
        params.addParam("action", action);

        String info = "url:" + url + "&timestamp=" + timestamp_long + "&action=" + action;
       return (String) new HttpRequester<String>().request(buildRequest(url, params), new ReportUserResultParser(action));
    }
}
