/*
 * Parses a group-user-list reply into GroupUserListResponse. parse calls parseGroupUserList, which
 * reads the body as a string, deserializes it with a new Gson and returns it whole when errno is
 * 0. Any other outcome is thrown as JSONException, IOException or RemoteException.
 */
package com.baidu.cloudenterprise.teamadmin.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.teamadmin.api.model.GroupUserListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class GroupUserListParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseGroupUserList(resonseReader);
    }

    public GroupUserListResponse parseGroupUserList(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        GroupUserListResponse response;

        try {
            String responseString = resonseReader.readBody();
            // Gson's specific exceptions are matched before their parent JsonParseException. A
            // JsonIOException is rethrown as a plain IOException carrying only its message.
            response = new Gson().fromJson(responseString,GroupUserListResponse.class);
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
            // Covers an empty body, for which Gson returns null instead of an object.
            throw new JSONException("GroupUserListParser JsonParser is null.");
        }

        if (response.errno != 0) {
            // The RemoteException carries the server's errno and no message. For example, errno -3
            // gives RemoteException(-3, null).
            throw new RemoteException(response.errno, null);
        }

        return response;
    }
}
