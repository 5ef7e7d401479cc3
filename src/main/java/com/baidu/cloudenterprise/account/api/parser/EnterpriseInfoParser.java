/*
 * Decodes the enterprise-info HTTP body into a GetEnterpriseInfoResponse. It follows the same
 * steps as the other account parsers: read the body, run Gson, convert Gson exceptions, then
 * reject a null result or nonzero errno. The returned object may still hold a null mRecords,
 * because no check is made on it.
 */
package com.baidu.cloudenterprise.account.api.parser;

import com.baidu.cloudenterprise.account.api.model.GetEnterpriseInfoResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class EnterpriseInfoParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader response) throws RemoteException,
            IOException, JSONException {
        // Delegates so the interface method and the typed method share one path.
        return parseResponse(response);
    }

    public GetEnterpriseInfoResponse parseResponse(HttpResponseReader response) throws RemoteException,
    IOException, JSONException {
        GetEnterpriseInfoResponse result = null;
        try {
            String content = response.readBody();
            Gson gson = new Gson();
            result = gson.fromJson(content, GetEnterpriseInfoResponse.class);
        } catch (JsonSyntaxException e2) {
            throw new JSONException(e2.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e1) {
            throw new JSONException(e1.getMessage());
        }
        if (result == null) {
            throw new JSONException("GetEnterpriseInfoParser JsonParser is null.");
        } else if (result.errno != 0) {
            throw new RemoteException(result.errno, null);
        }
        return result;
    }

}
