/*
 * Checks a modify-member-info reply. parse delegates to parseModifyMemberInfo, which reads the
 * body, maps it onto the shared Response type with Gson and returns that object when errno is 0.
 * Malformed or empty JSON and a nonzero errno are all thrown instead of returned.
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

public class ModifyMemberInfoParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseModifyMemberInfo(resonseReader);
    }
    
    public Response parseModifyMemberInfo(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        Response response;

        try {
            String responseString = resonseReader.readBody();
            // Gson's specific exceptions are handled ahead of JsonParseException, their parent. An
            // IllegalArgumentException from readBody or Gson is rethrown as JSONException.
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
            // Gson yields null for an empty body, and that case ends here.
            throw new JSONException("ModifyMemberInfoParser JsonParser is null.");
        }

        if (response.errno != 0) {
            // The server's errno goes into RemoteException with a null message. For example, errno
            // 2 gives RemoteException(2, null).
            throw new RemoteException(response.errno, null);
        }

        return response;
    }
}
