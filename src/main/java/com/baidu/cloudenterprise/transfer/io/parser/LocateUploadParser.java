/*
 * Turns an HTTP response body into a LocateUploadResponse whose nested info holds the upload host
 * data. parse delegates to the typed method, which reads the body, maps it with Gson, and then
 * rejects a null result or a non-zero errno. Syntax errors, bad arguments and out-of-memory are
 * rethrown as JSONException, while other Gson runtime exceptions propagate unchecked.
 */
package com.baidu.cloudenterprise.transfer.io.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.transfer.io.model.LocateUploadResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * @ClassName LocateUploadParser
 * @Description 获取上传路径结果解析类<P> 依据IApiResultParseable接口实现自定义方法的解析实现类 </p>
 */
public class LocateUploadParser implements IApiResultParseable {

    /**
     * Interface entry point; it returns the typed response as Object.
     */
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        return parseLocateUploadResponse(reader);
    }

    /**
     * 获取上传路径结果解析
     */
    public LocateUploadResponse parseLocateUploadResponse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {

        LocateUploadResponse resourceResponse = null;
        try {
            String content = reader.readBody();
            String contentMessage = "content = " + content;
            resourceResponse = new Gson().fromJson(content, LocateUploadResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        } catch (OutOfMemoryError e){
            throw new JSONException(e.getMessage());
        }
        String responseMessage = "resourceResponse:" + resourceResponse;
        // An empty body makes Gson return null, reported here as JSONException rather than
        // returned.
        if (resourceResponse == null) {
            throw new JSONException("LocateUploadParser JsonParser is null.");
        }
        // A successful reply still may carry a null info object if that key was missing; only
        // errno is checked here.
        if (resourceResponse.errno != 0) {
            throw new RemoteException(resourceResponse.errno, null);
        }
        return resourceResponse;
    }
}
