/*
 * Issues the version-check HTTP requests for one account, handing the bduss, uid and stoken it was
 * built with to BaseApiRequest. Each method builds a GET request with buildSimpleGetRequest and
 * passes it to a new HttpRequester together with a parser, which turns the response into the typed
 * result. Network, key setup and JSON failures all propagate to the caller.
 */
package com.baidu.cloudenterprise.versionupdate.io;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;
import com.baidu.cloudenterprise.versionupdate.io.parser.RequestParams;
import com.baidu.cloudenterprise.versionupdate.io.parser.VersionParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * Launches network requests for version checking
 */
public class VersionApi extends BaseApiRequest {

    /**
     * @param uid The UID of a specific account
     */
    public VersionApi(String bduss, String uid, String stoken) {
        super(bduss, uid, stoken);
    }

    /**
     * Sends a request to the given URL and returns the parsed result.
     * 
     * @throws JSONException
     */
    public String requestWithParams(String urlString, String method, String type) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, RemoteException, IOException,
            JSONException {
        HttpRequester<String> requester = new HttpRequester<String>();
        // The RequestParams built from method and type goes in the parser argument, so the
        // returned string is whatever it produces from the response.
        return requester.execute(buildSimpleGetRequest(urlString), new RequestParams(method, type));
    }

    /**
     * get the latest version
     * 
     * @return Version, the latest version.
     */
    public Version getLatestVersion() throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, RemoteException, IOException, JSONException {
        // The endpoint path is appended directly to the base URL from ServerUrls, with no
        // separator added.
        String newVersionUrl = ServerUrls.getPanBaseUrl() + "api/version/getlatestversion";
        HttpRequester<Version> requester = new HttpRequester<Version>();
        // VersionParser throws RemoteException for a nonzero errno, so any Version returned here
        // reported errno 0.
        return requester.execute(buildSimpleGetRequest(newVersionUrl), new VersionParser());
    }
}
