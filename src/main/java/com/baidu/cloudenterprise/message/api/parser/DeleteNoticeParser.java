/*
 * Turns the reply of the delete-messages request into the number of messages deleted. parse hands
 * over to parseDeleteNotice, which reads the body and maps it with Gson onto DeleteNoticeResponse.
 * Gson failures become the checked exceptions the interface declares, and errno is checked before
 * the count is returned.
 */
package com.baidu.cloudenterprise.message.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.message.api.model.DeleteNoticeResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 删除消息API--返回结构解析器
 *
 */
public class DeleteNoticeParser implements IApiResultParseable {
    @Override
    public Object parse(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        return parseDeleteNotice(httpResponseReader);
    }

    /**
     * 解析删除消息API的返回json数据
     *
     * @return 成功返回被删除消息的数量
     */
    public Integer parseDeleteNotice(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        DeleteNoticeResponse deleteResponse;
        // JsonSyntaxException and JsonIOException are caught before JsonParseException because
        // both extend it; in the other order their catches would be unreachable and would not
        // compile. Stream failures surface as IOException and malformed JSON as JSONException.
        try {
            String jsonBody = httpResponseReader.readBody();
            Gson gson = new Gson();
            deleteResponse = gson.fromJson(jsonBody, DeleteNoticeResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        // Gson can yield null instead of throwing when the body holds no JSON value, so this check
        // keeps the errno read below from failing with a NullPointerException.
        if (deleteResponse == null) {
            throw new JSONException("DeleteNoticeParser JsonParser is null.");
        }
        // Any non-zero errno, e.g. 2, becomes a RemoteException carrying that code, so only errno
        // 0 reaches the count.
        if (0 != deleteResponse.errno) {
            throw new RemoteException(deleteResponse.errno, null);
        }
        return deleteResponse.mCount;
    }
}
