/*
 * Checks the reply of the mark-as-read request and returns true when it succeeded. parse hands
 * over to parseMarkRead, which maps the body onto the shared Response model and reads only its
 * errno. Gson failures become IOException or JSONException.
 */
package com.baidu.cloudenterprise.message.api.parser;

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

/**
 * 标记消息已读API--返回结构解析器
 */
public class MarkReadParser implements IApiResultParseable {
    @Override
    public Object parse(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        return parseMarkRead(httpResponseReader);
    }

    /**
     * 解析标记已读API的返回json数据
     *
     * @return 成功返回true
     */
    public Boolean parseMarkRead(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        Response markReadResponse;
        // The subclass catches must precede JsonParseException, which they extend. JsonIOException
        // maps to IOException; the other cases map to JSONException.
        try {
            String jsonBody = httpResponseReader.readBody();
            Gson gson = new Gson();
            markReadResponse = gson.fromJson(jsonBody, Response.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        // A null mapping result, where the body held no JSON value, is reported as JSONException
        // so errno is never read from null.
        if (markReadResponse == null) {
            throw new JSONException("MarkReadParser JsonParser is null.");
        }
        // Failure is never returned as false: any non-zero errno throws a RemoteException with
        // that code, so true is the only value this method returns.
        if (0 != markReadResponse.errno) {
            throw new RemoteException(markReadResponse.errno, null);
        }
        return true;
    }
}
