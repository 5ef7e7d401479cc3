package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.cloudfile.api.model.ManageResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Parses the reply to a rename request. A reply with a task id is returned as is, a failed one
 * becomes a RemoteException, and a plain success is returned with task id 0.
 */
public class FileRenameParser implements IApiResultParseable {

	@Override
	public Object parse(HttpResponseReader entity) throws RemoteException, IOException, JSONException {
		return parseResponse(entity);
	}
	
	public ManageResponse parseResponse(HttpResponseReader entity) throws RemoteException, IOException, JSONException {
		ManageResponse result = null;
		try {
			String content = entity.readBody();
			result = new Gson().fromJson(content, ManageResponse.class);
		} catch (JsonSyntaxException e) {
			throw new JSONException (e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		}
		if (result == null) {
			throw new JSONException("result is null");
		}
		
		// A positive task id wins over any errno, so this check must stay ahead of the error
		// checks.
		if (result.taskid > 0) {
			return result;
		}
		// For errno 12, the first per-item errno is reported in place of the general code.
		if (result.errno == 12
				&& result.info != null && result.info.length > 0 && result.info[0] != null) {
			throw new RemoteException(result.info[0].errno, null);
		}
		if (result.errno != 0) {
			throw new RemoteException(result.errno, null);
		}
		// Reached only when errno is 0 and there is no task id: the server renamed at once.
		return result;
	}

}
