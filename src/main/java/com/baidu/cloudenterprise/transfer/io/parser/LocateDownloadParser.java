/*
 * Turns an HTTP response body into a LocateDownloadResponse. parse hands off to the typed method,
 * which reads the whole body, maps it with Gson, rejects a null result and then checks errno.
 * JsonSyntaxException, IllegalArgumentException and OutOfMemoryError become JSONException; other
 * Gson runtime exceptions pass through uncaught. A non-zero errno is raised as RemoteException, so
 * returned objects always have errno zero.
 */
package com.baidu.cloudenterprise.transfer.io.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.transfer.io.model.LocateDownloadResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * @ClassName LocateDownloadParser
 * @Description 获取选择下载路径结果解析类
 */
public class LocateDownloadParser implements IApiResultParseable {

    /**
     * Lets the network layer treat this parser like any other IApiResultParseable.
     */
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        return parseLocateDownloadResponse(reader);
    }

    /**
     * 获取选择下载路径结果解析
     */
    public LocateDownloadResponse parseLocateDownloadResponse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {

        LocateDownloadResponse locateDownloadResponse = null;
        try {
            String content = reader.readBody();
            String contentMessage = "content = " + content;
            locateDownloadResponse = new Gson().fromJson(content, LocateDownloadResponse.class);

        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        } catch (OutOfMemoryError e){
            throw new JSONException(e.getMessage());
        }
        String responseMessage = "LocateDownloadParser:" + locateDownloadResponse;
        // Guards the errno check below from a null result, which Gson returns for an empty body.
        if (locateDownloadResponse == null) {
            throw new JSONException("LocateDownloadParser JsonParser is null.");
        }
        // Any non-zero errno is passed to RemoteException with a null message, leaving the code as
        // the only detail.
        if (locateDownloadResponse.errno != 0) {
            throw new RemoteException(locateDownloadResponse.errno, null);
        }
        return locateDownloadResponse;
    }
}
