/*
 * Reads the body of the archive file-list call and maps it with Gson onto UnzipFileListResponse,
 * the type UnzipFileListTask consumes. Gson syntax and argument failures surface as JSONException
 * and Gson I/O failures as IOException. A null object, which Gson yields for an empty body, is a
 * JSONException. A nonzero errno is thrown as RemoteException carrying that errno, so a returned
 * object always has errno 0.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.a;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipFileListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 获取解压列表文件，返回结果解析
 * 
 */

public class UnzipFileListParser implements IApiResultParseable {
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        return parseFileList(reader);
    }

    public UnzipFileListResponse parseFileList(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        UnzipFileListResponse fileListResponse;

        try {
            String jsonString = reader.readBody();
            // debug messages, not logged
            String debugMessage = "UnzipFileListParser = " + jsonString;
            fileListResponse = new Gson().fromJson(jsonString, UnzipFileListResponse.class);
            // Builds a text with the request id, or "null" when parsing gave no object, before the
            // null check below runs.
            String requestIdMessage = "UnzipFileListParser = "
                    + (fileListResponse == null ? null : fileListResponse.requestId);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        if (fileListResponse == null) {
            throw new JSONException("UnzipFileListParser JsonParser is null.");
        }
        if (fileListResponse.errno != 0) {
            throw new RemoteException(fileListResponse.errno, null);
        }
        return fileListResponse;
    }

}
