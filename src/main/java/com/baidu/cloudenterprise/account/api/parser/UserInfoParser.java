/*
 * Decodes the user-info response into a GetUserInfoResponse. After the usual Gson decoding and
 * errno check, it also demands a non-empty user list, so a successful return always has at least
 * one UserInfo.
 */
package com.baidu.cloudenterprise.account.api.parser;

import com.baidu.cloudenterprise.account.api.model.GetUserInfoResponse;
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
 * Provide the parser for the response of getting the information of the certain user inside company
 */
public class UserInfoParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader response) throws RemoteException, IOException,
            JSONException {
        // Delegates to parseResponse, which throws instead of returning null.
        return parseResponse(response);
    }
    
    public GetUserInfoResponse parseResponse(HttpResponseReader response) throws RemoteException,
    IOException, JSONException {
        GetUserInfoResponse result = null;
        try {
            String content = response.readBody();
            Gson gson = new Gson();
            result = gson.fromJson(content, GetUserInfoResponse.class);
        } catch (JsonSyntaxException e2) {
            e2.getMessage();
            throw new JSONException(e2.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e1) {
            throw new JSONException(e1.getMessage());
        }
        // A null response, a nonzero errno, and a missing or empty "records" list each end in an
        // exception. The null and empty cases share one message, so the message alone does not
        // tell them apart.
        if (result == null) {
            throw new JSONException("GetUserInfoParser JsonParser is null.");
        } else if (result.errno != 0) {
            throw new RemoteException(result.errno, null);
        } else if (result.getUserInfos() == null || result.getUserInfos().isEmpty()) {
            throw new JSONException("GetUserInfoParser JsonParser is null.");
        }
        
        return result;
    }

}
