/*
 * Serves requests whose reply matters only for its errno. parse hands over to parseErrno, which
 * reads the body, maps it onto the shared Response model with Gson, and turns mapping failures
 * into IOException or JSONException. A non-zero errno becomes a RemoteException, and success
 * returns the code itself.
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
 * 只检查errno的API--返回结构解析器
 */
public class ResponseErrnoParser implements IApiResultParseable {
    @Override
    public Object parse(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        return parseErrno(httpResponseReader);
    }

    /**
     * 解析API的返回json数据
     *
     * @return 如果成功，则返回成功标识码0
     * @throws RemoteException, JSONException, IOException
     */
    public Integer parseErrno(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        Response markTagResponse;
        // JsonSyntaxException and JsonIOException are caught before JsonParseException because
        // they extend it. Stream errors surface as IOException and malformed JSON as
        // JSONException.
        try {
            String jsonBody = httpResponseReader.readBody();
            Gson gson = new Gson();
            markTagResponse = gson.fromJson(jsonBody, Response.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        // Gson can yield null when the body holds no JSON value; this check reports that as
        // JSONException before errno is read.
        if (markTagResponse == null) {
            throw new JSONException("DeleteNoticeParser JsonParser is null.");
        }
        if (0 != markTagResponse.errno) {
            throw new RemoteException(markTagResponse.errno, null);
        }
        // Any non-zero errno threw above, so the value returned here is always 0, and callers can
        // treat any return as success.
        return markTagResponse.errno;
    }
}
