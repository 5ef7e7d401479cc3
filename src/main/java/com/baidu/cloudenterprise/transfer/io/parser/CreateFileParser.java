/*
 * Turns an HTTP response body into a CreateFileResponse: parse delegates to the typed method,
 * which reads the body, maps it with Gson and checks errno. Syntax errors, bad arguments and
 * out-of-memory are rethrown as JSONException; other Gson runtime exceptions are not caught here
 * and propagate unchecked. A non-zero errno becomes a RemoteException.
 */
package com.baidu.cloudenterprise.transfer.io.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.transfer.io.model.CreateFileResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * @ClassName CreateFileParser
 * @Description 文件、文件夹创建结果解析类<结果json>
 */
public class CreateFileParser implements IApiResultParseable {

    /**
     * Generic entry point required by IApiResultParseable; it returns the typed result as Object.
     */
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        return parseCreateFileResponse(reader);
    }

    /**
     * 文件夹创建解析
     */
    public CreateFileResponse parseCreateFileResponse(HttpResponseReader reader)
            throws RemoteException, IOException, JSONException {

        CreateFileResponse resourceResponse = null;
        try {
            // Reading errors from readBody are not caught and reach the caller as thrown.
            String content = reader.readBody();
            String contentMessage = "content = " + content;
            resourceResponse = new Gson().fromJson(content,
                    CreateFileResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        } catch (OutOfMemoryError e) {
            throw new JSONException(e.getMessage());
        }
        String responseMessage = "resourceResponse:" + resourceResponse;
        // Gson yields null for an empty body, which is reported here as a JSONException.
        if (resourceResponse == null) {
            throw new JSONException("CreateFileResponse JsonParser is null.");
        }
        // Only errno 0 counts as success; for example errno 2 would be thrown as RemoteException
        // with code 2.
        if (resourceResponse.errno != 0) {
            throw new RemoteException(resourceResponse.errno, null);
        }
        return resourceResponse;
    }
}
