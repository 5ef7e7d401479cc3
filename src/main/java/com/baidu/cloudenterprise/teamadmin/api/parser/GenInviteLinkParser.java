/*
 * Reads an invite-link generation reply. parse forwards to parseGenInviteLink, which deserializes
 * the body into GenInviteLinkResponse and returns it whole once errno is 0. Gson syntax and
 * mapping failures become JSONException, a Gson IO failure becomes IOException, and a nonzero
 * errno becomes RemoteException.
 */
package com.baidu.cloudenterprise.teamadmin.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.teamadmin.api.model.GenInviteLinkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class GenInviteLinkParser implements IApiResultParseable{

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseGenInviteLink(resonseReader);
    }

    public GenInviteLinkResponse parseGenInviteLink(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        GenInviteLinkResponse response;

        try {
            String responseString = resonseReader.readBody();
            // The specific Gson handlers must stay above JsonParseException, their superclass, or
            // they would never run. An IllegalArgumentException from readBody or Gson is also
            // rethrown as JSONException.
            response = new Gson().fromJson(responseString,GenInviteLinkResponse.class);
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
            // Reached when the body is empty, since Gson yields null for empty input.
            throw new JSONException("GenInviteLinkParser JsonParser is null.");
        }

        if (response.errno != 0) {
            // Only errno 0 passes. The RemoteException carries the server's errno with a null
            // message, so callers branch on the code.
            throw new RemoteException(response.errno, null);
        }

        return response;
    }
}
