/*
 * Parses a file-copy response body with Gson into UnzipFileCopyResponse, applying the same rules
 * as the other parsers here. Syntax and argument errors become JSONException and Gson I/O errors
 * IOException. A null result, for example from an empty body, is a JSONException. Any nonzero
 * errno is thrown as RemoteException, so only errno 0 responses are returned.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.a;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipFileCopyResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class UnzipFileCopyParser implements IApiResultParseable {
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        // Interface entry point; the typed method below does all the checking.
        return parseFileCopy(reader);
    }

    public UnzipFileCopyResponse parseFileCopy(HttpResponseReader reader) throws RemoteException, IOException,
            JSONException {
        UnzipFileCopyResponse copyResultResponse;
        try {
            String jsonString = reader.readBody();
            // debug message, not logged
            String debugMessage = "UnzipFileCopyParser = " + jsonString;
            copyResultResponse = new Gson().fromJson(jsonString, UnzipFileCopyResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        if (copyResultResponse == null) {
            throw new JSONException("UnzipFileCopyParser JsonParser is null.");
        }
        if (copyResultResponse.errno != 0) {
            throw new RemoteException(copyResultResponse.errno, null);
        }
        return copyResultResponse;
    }
}
