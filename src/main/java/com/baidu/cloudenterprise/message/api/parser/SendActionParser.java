/*
 * Parses the reply to sending an action or answer on a message into a SendActionResponse. parse
 * hands over to parseSendAction, which maps the body with Gson, turns mapping failures into
 * IOException or JSONException, and then checks errno. Unlike the other parsers here, a failing
 * errno that comes with a server message is returned rather than thrown.
 */
package com.baidu.cloudenterprise.message.api.parser;

import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.message.api.model.SendActionResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 回复某消息／对某消息采取行动的API--返回结构解析器
 */
public class SendActionParser implements IApiResultParseable {
    @Override
    public Object parse(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        return parseSendAction(httpResponseReader);
    }

    /**
     * 解析发送操作API的返回json数据
     *
     * @return 返回解析出的响应；errno非0且带有提示信息时也直接返回
     */
    public SendActionResponse parseSendAction(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        SendActionResponse sendActionResponse;
        // The subclass catches come first because they extend JsonParseException. JsonIOException
        // becomes IOException and the rest become JSONException.
        try {
            String jsonBody = httpResponseReader.readBody();
            Gson gson = new Gson();
            sendActionResponse = gson.fromJson(jsonBody, SendActionResponse.class);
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
        // so the errno check below is never made on null.
        if (sendActionResponse == null) {
            throw new JSONException("MarkReadParser JsonParser is null.");
        }
        // Example: errno 5 with an empty mMsg throws RemoteException(5), but errno 5 with message
        // text returns the object. Callers must therefore check errno themselves before treating a
        // returned response as success, and can show mMsg.
        if (0 != sendActionResponse.errno && TextUtils.isEmpty(sendActionResponse.mMsg)) {
            throw new RemoteException(sendActionResponse.errno, null);
        }

        return sendActionResponse;
    }
}
