/*
 * Converts a group-list reply into a GetGroupListResponse. parse is the IApiResultParseable entry
 * point and only calls parseGetGroupList. That method reads the whole body as a string,
 * deserializes it with a fresh Gson and returns the object only when errno is 0.
 */
package com.baidu.cloudenterprise.teamadmin.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.teamadmin.api.model.GetGroupListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class GetGroupListParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseGetGroupList(resonseReader);
    }

    public GetGroupListResponse parseGetGroupList(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        GetGroupListResponse response;

        try {
            // An IOException thrown by readBody itself propagates as is. Only a Gson
            // JsonIOException is rethrown as a new IOException, keeping just its message.
            String responseString = resonseReader.readBody();
            response = new Gson().fromJson(responseString,GetGroupListResponse.class);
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
            // A null result, which Gson produces for an empty body, counts as a parse failure
            // rather than an empty list.
            throw new JSONException("GetGroupListParser JsonParser is null.");
        }

        if (response.errno != 0) {
            // Example: {"errno":-6} raises RemoteException(-6, null), and the deserialized object
            // is dropped.
            throw new RemoteException(response.errno, null);
        }

        return response;
    }

}
