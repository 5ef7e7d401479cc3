/*
 * Maps a search reply with Gson to SearchFileResponse and returns it when errno is 0, with parse
 * delegating to parseResponse. Malformed JSON becomes JSONException, and an IOException from
 * reading the body propagates unchanged.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.cloudfile.api.model.SearchFileResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class SearchFileParser implements IApiResultParseable {

	@Override
	public Object parse(HttpResponseReader entity) throws RemoteException, IOException, JSONException {
		return parseResponse(entity);
	}
	
    public SearchFileResponse parseResponse(HttpResponseReader entity)
            throws RemoteException, IOException, JSONException {
		SearchFileResponse result = null;
		try {
			String content = entity.readBody();
			result = new Gson().fromJson(content, SearchFileResponse.class);
		} catch (JsonSyntaxException e) {
			e.getMessage();
			throw new JSONException (e.getMessage());
		}

		// Gson yields null for an empty body, and that case is reported as JSONException instead
		// of returning null.
		if (result == null) {
			throw new JSONException("SearchFileParser JsonParser is null.");
		}

		// A nonzero errno is thrown as RemoteException, so a returned response always has errno 0.
		if (result.errno != 0) {
			throw new RemoteException(result.errno, null);
		}
		
		return result;
		
	}

}
