/*
 * Decodes the quota response with Gson and returns only its QuotaBean instead of the whole
 * response. The steps are: read the body, deserialize, map Gson exceptions to JSON or IO
 * exceptions, check for null and errno, then unwrap.
 */
package com.baidu.cloudenterprise.account.api.parser;

import com.baidu.cloudenterprise.account.api.model.GetQuotaInfoResponse;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Provide the parser for the response of getting the information of the account quota
 */
public class QuotaParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader response) throws RemoteException, IOException,
            JSONException {
        // Returns the QuotaBean as Object for the generic parser interface.
        return parseResponse(response);
    }

    public QuotaBean parseResponse(HttpResponseReader response) throws RemoteException, IOException,
            JSONException {
        GetQuotaInfoResponse result = null;
        try {
            String content = response.readBody();
            Gson gson = new Gson();
            result = gson.fromJson(content, GetQuotaInfoResponse.class);
        } catch (JsonSyntaxException e2) {
            throw new JSONException(e2.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e1) {
            throw new JSONException(e1.getMessage());
        }
        // Only the response object is checked for null. If "records" is missing, getQuota returns
        // null and that null is passed to the caller even when errno is 0.
        if (result == null) {
            throw new JSONException("QuotaParser JsonParser is null.");
        } else if (result.errno != 0) {
            throw new RemoteException(result.errno, null);
        }
        return result.getQuota();
    }

}
