/*
 * Parses the list-task poll response into UnzipListTaskResponse with Gson, the object
 * UnzipListPollTask reads for status, progress, interval and entries. Syntax and argument errors
 * become JSONException and Gson I/O errors IOException. A null parse result becomes a
 * JSONException. A nonzero errno is thrown as RemoteException, so the poll loop only sees
 * responses whose errno is 0.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.a;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipListTaskResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class UnzipListTaskParser implements IApiResultParseable {
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        return parseListTask(reader);
    }

    public UnzipListTaskResponse parseListTask(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        UnzipListTaskResponse queryTaskResponse;

        try {
            String jsonString = reader.readBody();
            // debug message, not logged
            String debugMessage = "UnzipListTaskParser = " + jsonString;
            queryTaskResponse = new Gson().fromJson(jsonString, UnzipListTaskResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        if (queryTaskResponse == null) {
            throw new JSONException("UnzipTaskParser JsonParser is null.");
        }
        if (queryTaskResponse.errno != 0) {
            // A server-side error code aborts the poll through doWork's RemoteException handler
            // instead of the null path.
            throw new RemoteException(queryTaskResponse.errno, null);
        }
        return queryTaskResponse;
    }
}
