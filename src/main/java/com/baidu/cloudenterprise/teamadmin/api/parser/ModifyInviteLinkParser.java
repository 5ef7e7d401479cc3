/*
 * Turns a modify-invite-link reply into a success flag. parse calls parseModifyInviteLink, which
 * reads the body, maps it with Gson onto the shared Response type and checks errno. A successful
 * call always returns true, and failure is reported only by exceptions.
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

public class ModifyInviteLinkParser implements IApiResultParseable{

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseModifyInviteLink(resonseReader);
    }

    public Boolean parseModifyInviteLink(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        Response response;

        try {
            String responseString = resonseReader.readBody();
            // JsonSyntaxException and JsonIOException extend JsonParseException and must be caught
            // before it. An IOException from readBody passes through uncaught.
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
            // An empty body makes Gson return null, and that is reported as a JSON error.
            throw new JSONException("ModifyInviteLinkParser JsonParser is null.");
        }

        if (response.errno != 0) {
            // Example: {"errno":9} throws RemoteException(9, null), so callers never see false.
            throw new RemoteException(response.errno, null);
        }

        return true;
    }
}
