/*
 * Maps a reply body onto a plain Response with Gson and checks it in a fixed order: malformed
 * JSON, then an absent result, then the errno. A value is returned only after all three checks
 * pass.
 */
package com.baidu.cloudenterprise.sharefile.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Parses a reply that carries nothing but its errno; a nonzero errno becomes a RemoteException.
 */
public class BasicParser implements IApiResultParseable<Response> {

    @Override
    public Response parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        Response response;
        try {
            response = new Gson().fromJson(reader.readBody(), Response.class);
        } catch (JsonParseException e) {
            // Gson's unchecked JsonParseException is rethrown as the checked JSONException the
            // interface declares, keeping only its message.
            throw new JSONException(e.getMessage());
        }
        // Gson returns null for an empty body, and the errno read below would then throw a
        // NullPointerException.
        if (response == null) {
            throw new JSONException("BasicParser JsonParser is null.");
        }
        if (response.errno != 0) {
            throw new RemoteException(response.errno, null);
        }
        return response;
    }
}
