/*
 * Turns an HTTP response body into a PreCreateFileResponse for the upload preparation step. parse
 * delegates to the typed method, which reads the body, maps it with Gson, then rejects a null
 * result or a non-zero errno. JsonSyntaxException, IllegalArgumentException and OutOfMemoryError
 * become JSONException; other Gson runtime exceptions are not caught and propagate unchecked.
 */
package com.baidu.cloudenterprise.transfer.io.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.transfer.io.model.PreCreateFileResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * @ClassName UploadPreCreateParser
 * @Description 上传预处理解析类
 */
public class UploadPreCreateParser implements IApiResultParseable {
    /**
     * Generic IApiResultParseable entry point; it returns the typed result as Object.
     */
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        return parsePreCreateFileResponse(reader);
    }

    /**
     * 上传预处理GSon解析
     */
    public PreCreateFileResponse parsePreCreateFileResponse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {

        PreCreateFileResponse resourceResponse = null;
        try {
            String content = reader.readBody();
            String contentMessage = "content = " + content;
            resourceResponse = new Gson().fromJson(content, PreCreateFileResponse.class);

        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        } catch (OutOfMemoryError e){
            throw new JSONException(e.getMessage());
        }
        String responseMessage = "resourceResponse:" + resourceResponse;
        // Gson yields null for an empty body, which is reported as JSONException instead of being
        // returned.
        if (resourceResponse == null) {
            throw new JSONException("UploadPreCreateParser JsonParser is null.");
        }
        // Only errno 0 passes; any other code is thrown as RemoteException with that code and a
        // null message.
        if (resourceResponse.errno != 0) {
            throw new RemoteException(resourceResponse.errno, null);
        }
        return resourceResponse;
    }
}
