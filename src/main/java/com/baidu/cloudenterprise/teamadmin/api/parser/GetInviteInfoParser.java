/*
 * Deserializes an invite-info reply into GetInviteInfoResponse and returns it only on success.
 * parse delegates to parseGetInviteInfo, which reads the body, lets Gson fill the model, rejects a
 * null result and rejects any nonzero errno. Each rejection becomes one of the declared checked
 * exceptions.
 */
package com.baidu.cloudenterprise.teamadmin.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteInfoResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class GetInviteInfoParser implements IApiResultParseable{

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseGetInviteInfo(resonseReader);
    }

    public GetInviteInfoResponse parseGetInviteInfo(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        GetInviteInfoResponse response;

        try {
            String responseString = resonseReader.readBody();
            // Catch order matters: JsonSyntaxException and JsonIOException are subclasses of
            // JsonParseException and are matched first. IllegalArgumentException from the read or
            // the mapping also ends as JSONException.
            response = new Gson().fromJson(responseString,GetInviteInfoResponse.class);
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
            // An empty body makes Gson return null, which lands here.
            throw new JSONException("GetInviteInfoParser JsonParser is null.");
        }

        if (response.errno != 0) {
            // Example: errno 0 returns the object, while errno 3 throws RemoteException(3, null)
            // with no message.
            throw new RemoteException(response.errno, null);
        }

        return response;
    }
}
