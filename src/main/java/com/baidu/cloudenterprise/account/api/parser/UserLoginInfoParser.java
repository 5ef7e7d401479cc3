/*
 * Decodes the login-info response and returns only its status as an Integer. The role, request id
 * and timestamp are parsed but dropped, and failures follow the same exception mapping as the
 * other account parsers.
 */
package com.baidu.cloudenterprise.account.api.parser;

import com.baidu.cloudenterprise.account.api.model.UserLoginInfoResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class UserLoginInfoParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader response) throws RemoteException, IOException,
            JSONException {
        // Returns the boxed status through the generic Object interface.
        return parseResponse(response);
    }
    
    public Integer parseResponse(HttpResponseReader response) throws RemoteException, IOException,
            JSONException {
        UserLoginInfoResponse result = null;
        try {
            String content = response.readBody();
            Gson gson = new Gson();
            result = gson.fromJson(content, UserLoginInfoResponse.class);
        } catch (JsonSyntaxException e2) {
            throw new JSONException(e2.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e1) {
            throw new JSONException(e1.getMessage());
        }
        // After the null and errno checks, mStatus is autoboxed. A response with errno 0 and no
        // "status" key yields 0.
        if (result == null) {
            throw new JSONException("GetUserLoginInfoParser JsonParser is null.");
        } else if (result.errno != 0) {
            throw new RemoteException(result.errno, null);
        }
        return result.mStatus;
    }

}
