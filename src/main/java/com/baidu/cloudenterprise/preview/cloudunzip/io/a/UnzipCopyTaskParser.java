/*
 * Turns the HTTP body of a copy-task call into an UnzipCopyTaskResponse via Gson. Gson's syntax
 * and argument errors are rethrown as JSONException and its I/O errors as IOException. A null
 * parse, as Gson returns for an empty body, becomes a JSONException. A nonzero errno becomes a
 * RemoteException carrying that code, so callers only ever get a response with errno 0.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.a;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipCopyTaskResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class UnzipCopyTaskParser implements IApiResultParseable {
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        // parse delegates to the typed method, so callers using the interface get the same checks.
        return parseCopyTask(reader);
    }

    public UnzipCopyTaskResponse parseCopyTask(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        UnzipCopyTaskResponse copyTaskResponse;
        
        try {
            String jsonString = reader.readBody();
            // debug message, not logged
            String debugMessage = "content = " + jsonString;
            copyTaskResponse = new Gson().fromJson(jsonString, UnzipCopyTaskResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        if (copyTaskResponse == null)
        {
            throw new JSONException("UnzipCopyTaskParser JsonParser is null.");
        }
        if (copyTaskResponse.errno != 0) {
            throw new RemoteException(copyTaskResponse.errno, null);
        }
        return copyTaskResponse;
    }
}
