/*
 * Sends the config fetch request. Each requested config key and the version the client already
 * holds go into one JSON object, which is sent as the keys query parameter of a GET to the pan
 * base URL, and ConfigParser turns the reply body into a list of ConfigResponse entries.
 */
package com.baidu.cloudenterprise.config.api;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.config.api.parser.ConfigParser;
import com.baidu.cloudenterprise.config.api.response.ConfigResponse;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher extends BaseApiRequest {

    public ConfigFetcher(String appId, String clientKey) {
        super(appId, clientKey);
    }

    public List<ConfigResponse> fetchConfigs(HashMap<String, Integer> types) throws RemoteException,
            IOException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException, KeyManagementException {
        // The format call always yields api/getconfig?type=fetch; no part of the path depends on
        // the arguments.
        String action = String.format("api/getconfig?type=%s", "fetch");
        String url = ServerUrls.getPanBaseUrl() + action;

        JSONObject params = new JSONObject();
        QueryParams keyParams = new QueryParams();
        // Example: {system_limit=3, private_privilege=0} becomes
        // keys={"system_limit":3,"private_privilege":0}, with key order not fixed; an empty map
        // sends keys={}.
        for (String key : types.keySet()) {
            params.put(key, types.get(key));
        }
        keyParams.addParam("keys", params.toString());

        HttpRequester<List<ConfigResponse>> requester = new HttpRequester<List<ConfigResponse>>();
        // Whatever list ConfigParser builds is returned as is, so it can be null if the reply has
        // no list.
        return requester.execute(buildGetRequest(url, keyParams), new ConfigParser());
    }

}
