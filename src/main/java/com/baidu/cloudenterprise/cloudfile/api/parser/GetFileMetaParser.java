/*
 * Reads a file-metadata reply, maps it with Gson to GetFileMetaResponse and returns its file list,
 * with parse delegating to parseResponse. Read failures and malformed JSON both surface as
 * JSONException, so callers of parse see no IOException.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.GetFileMetaResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class GetFileMetaParser implements IApiResultParseable {

	@Override
	public Object parse(HttpResponseReader entity) throws RemoteException,
			JSONException {
		return parseResponse(entity);
	}
	
    public ArrayList<CloudFile> parseResponse(HttpResponseReader entity)
            throws RemoteException, JSONException {
		GetFileMetaResponse result = null;
		try {
			String content = entity.readBody();
			result = new Gson().fromJson(content, GetFileMetaResponse.class);
		} catch (JsonSyntaxException e) {
			e.getMessage();
			throw new JSONException (e.getMessage());
		} catch (IOException e) {
			e.getMessage();
			throw new JSONException(e.getMessage());
		}

		if (result == null) {
			throw new JSONException("GetFileMetaParser JsonParser is null.");
		}

		// A nonzero server errno is passed on as RemoteException before the list is looked at.
		if (result.errno != 0) {
			throw new RemoteException(result.errno, null);
		}
		// A null or empty list is treated like an unreadable reply, so a successful return always
		// holds at least one file.
		ArrayList<CloudFile> list = result.getFileMetaList();
		if (list == null || list.isEmpty()) {
			throw new JSONException("GetFileMetaParser JsonParser is null.");
		}

		return list;
	}

}
