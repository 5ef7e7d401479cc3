/*
 * Reads a shared-folder listing reply into ListShareFilesResponse with Gson. Malformed JSON and an
 * empty result are rethrown as JSONException before the errno check, so a returned object is
 * always parsed and carries errno 0.
 */
package com.baidu.cloudenterprise.sharefile.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.sharefile.api.model.ListShareFilesResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Parses a shared-folder listing; a nonzero errno becomes a RemoteException.
 */
public class ListShareFilesParser implements IApiResultParseable<ListShareFilesResponse> {

    @Override
    public ListShareFilesResponse parse(HttpResponseReader reader) throws RemoteException, IOException,
            JSONException {
        ListShareFilesResponse response;
        try {
            // Fields absent from the body keep Java defaults, so a reply without has_more reads as
            // 0 and a missing list stays null.
            response = new Gson().fromJson(reader.readBody(), ListShareFilesResponse.class);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
        // An empty body makes Gson return null rather than throw.
        if (response == null) {
            throw new JSONException("ListShareFilesParser JsonParser is null.");
        }
        if (response.errno != 0) {
            throw new RemoteException(response.errno, null);
        }
        return response;
    }
}
