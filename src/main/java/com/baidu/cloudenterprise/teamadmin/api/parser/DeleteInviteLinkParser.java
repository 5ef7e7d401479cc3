/*
 * Turns a reply body into a success flag. parse delegates to parseDeleteInviteLink, which reads
 * the body, maps it with Gson onto the shared Response type and checks errno. Only errno 0
 * returns, always as true, and every failure surfaces as an exception instead of false.
 */
package com.baidu.cloudenterprise.teamadmin.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class DeleteInviteLinkParser implements IApiResultParseable{

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseDeleteInviteLink(resonseReader);
    }

    public Boolean parseDeleteInviteLink(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        Response response;

        try {
            // An IOException from readBody is not caught and reaches the caller unchanged.
            // JsonSyntaxException and JsonIOException extend JsonParseException, so their handlers
            // must stay above the general one.
            String responseString = resonseReader.readBody();
            response = new Gson().fromJson(responseString,Response.class);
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
            // Gson returns null for an empty body, so an empty reply ends here rather than
            // counting as success.
            throw new JSONException("DeleteInviteLinkParser JsonParser is null.");
        }

        if (response.errno != 0) {
            // Example: a body of {"errno":2} throws RemoteException(2, null), carrying the code
            // but no message text.
            throw new RemoteException(response.errno, null);
        }

        return true;
    }
}
