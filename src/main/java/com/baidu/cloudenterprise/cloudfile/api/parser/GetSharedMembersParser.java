/*
 * Maps the reply body with Gson to GetSharedMembersResponse and returns it only when its errno is
 * 0, with parse delegating to parseResponse. Malformed JSON and bad arguments become
 * JSONException, a JsonIOException becomes IOException, and an IOException from reading the body
 * propagates unchanged.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.cloudfile.api.model.GetSharedMembersResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class GetSharedMembersParser implements IApiResultParseable {

	@Override
	public Object parse(HttpResponseReader entity) throws RemoteException, IOException, JSONException {
		return parseResponse(entity);
	}
	
    public GetSharedMembersResponse parseResponse(HttpResponseReader entity)
            throws RemoteException, IOException, JSONException {
		GetSharedMembersResponse result = null;
		try {
			String content = entity.readBody();
			result = new Gson().fromJson(content, GetSharedMembersResponse.class);
		} catch (JsonSyntaxException e) {
			e.getMessage();
			throw new JSONException(e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		}

		// Gson returns null for an empty body, so that case is reported as JSONException rather
		// than returned.
		if (result == null) {
			throw new JSONException("GetSharedMembersParser JsonParser is null.");
		}

		// Any nonzero errno aborts with RemoteException, so callers need not check errno on the
		// returned object again.
		if (result.errno != 0) {
			throw new RemoteException(result.errno, null);
		}

		return result;
	}

}
