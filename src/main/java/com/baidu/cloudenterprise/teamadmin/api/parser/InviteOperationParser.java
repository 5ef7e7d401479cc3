/*
 * Parses the reply to an invite operation into InviteOperationResponse. parse delegates to
 * parseInviteOperation, which reads and deserializes the body the same way but accepts three errno
 * values as results instead of one. Callers can therefore receive the object with errno 0, 431 or
 * -10 and must tell these apart themselves.
 */
package com.baidu.cloudenterprise.teamadmin.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteOperationResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class InviteOperationParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseInviteOperation(resonseReader);
    }

    public InviteOperationResponse parseInviteOperation(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        InviteOperationResponse response;

        try {
            String responseString = resonseReader.readBody();
            // An IOException from readBody is not caught. Gson's subclass exceptions are handled
            // before JsonParseException, and IllegalArgumentException becomes JSONException.
            response = new Gson().fromJson(responseString,InviteOperationResponse.class);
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
            // Gson returns null for an empty body, so an empty reply fails here before any errno
            // check.
            throw new JSONException("InviteOperationParser JsonParser is null.");
        }

        // 431 和 -10 也作为正常结果返回
        if (response.errno == 431
                || response.errno == -10
                || response.errno == 0){
            // Example: errno 431 returns the response unchanged here, while errno 5 falls through
            // to RemoteException(5, null) below.
            return response;
        }
        
        if (response.errno != 0) {
            throw new RemoteException(response.errno, null);
        }

        return response;
    }
}
