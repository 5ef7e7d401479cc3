/*
 * Turns the HTTP body of the company product configuration request into a
 * GetCompanyProductConfResponse. parse and parseResponse both read the whole body once, then
 * decode it with a new Gson instance. Gson failures are rethrown as JSONException, or as
 * IOException for I/O problems. A null result or a nonzero errno stops the call with an exception;
 * otherwise the full response object is returned.
 */
package com.baidu.cloudenterprise.account.api.parser;

import com.baidu.cloudenterprise.account.api.model.GetCompanyProductConfResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class CompanyProductConfParser implements IApiResultParseable {

    /**
     * Entry point for the generic parser interface. It returns the typed result as Object; callers
     * that hold this class can call parseResponse to get it typed.
     */
    @Override
    public Object parse(HttpResponseReader response) throws RemoteException,
            IOException, JSONException {
        return parseResponse(response);
    }
    
    public GetCompanyProductConfResponse parseResponse(HttpResponseReader response) throws RemoteException, 
    IOException, JSONException {
        GetCompanyProductConfResponse result = null;
        try {
            String content = response.readBody();
            Gson gson = new Gson();
            result = gson.fromJson(content, GetCompanyProductConfResponse.class);
        } catch (JsonSyntaxException e2) {
            throw new JSONException(e2.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e1) {
            throw new JSONException(e1.getMessage());
        }
        // A null result is reported as a JSONException. A nonzero errno from the server becomes a
        // RemoteException carrying that code, so a parsed object is returned only when errno is 0.
        if (result == null) {
            throw new JSONException("GetServiceComparisonItemParser JsonParser is null.");
        } else if (result.errno != 0) {
            throw new RemoteException(result.errno, null);
        }
        return result;
    }

}
