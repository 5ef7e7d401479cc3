/*
 * Parses an invite-list reply into GetInviteListResponse. parse calls parseGetInviteList, which
 * reads the body into a string, maps it with a new Gson instance and returns the model when errno
 * is 0. Malformed JSON becomes JSONException, Gson IO trouble becomes IOException, and a
 * server-side error code becomes RemoteException.
 */
package com.baidu.cloudenterprise.teamadmin.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class GetInviteListParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseGetInviteList(resonseReader);
    }

    public GetInviteListResponse parseGetInviteList(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        GetInviteListResponse response;

        try {
            String responseString = resonseReader.readBody();
            // readBody's own IOException is not caught here. The three Gson handlers run from most
            // to least specific because JsonParseException is the parent of the first two.
            response = new Gson().fromJson(responseString,GetInviteListResponse.class);
        } catch (JsonSyntaxException e) {
            // 当json数据格式错误时，抛出异常
            String msg = e.getMessage();
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            // 当IO读出错时，抛出异常
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            // 当json化对象时出现错误
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            // 出现其他异常
            throw new JSONException(e.getMessage());
        }

        // 解析失败
        if (response == null) {
            // Guards against Gson returning null for an empty body, so callers never receive a
            // null list response.
            throw new JSONException("GetInviteListParser JsonParser is null.");
        }

        if (response.errno != 0) {
            // Example: {"errno":12} throws RemoteException(12, null), while {"errno":0} returns
            // the filled object.
            throw new RemoteException(response.errno, null);
        }

        return response;
    }
}
