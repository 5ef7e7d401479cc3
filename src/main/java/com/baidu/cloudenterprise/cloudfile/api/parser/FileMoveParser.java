/*
 * Turns the JSON reply of a move or copy request into a FileManagerResult, or into a
 * RemoteException when the server reports an error. parse delegates to parseResponse, which reads
 * the body, maps it with Gson to ManageResponse and then checks both the per-item errnos in info
 * and the top-level errno. Gson failures become JSONException, except JsonIOException, which
 * becomes IOException.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerResult;
import com.baidu.cloudenterprise.cloudfile.api.model.InfoResponse;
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

public class FileMoveParser implements IApiResultParseable{

	@Override
	public Object parse(HttpResponseReader entity) throws RemoteException, IOException, JSONException {
		return parseResponse(entity);
	}
	public FileManagerResult parseResponse(HttpResponseReader entity) throws RemoteException, IOException, JSONException {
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
			throw new JSONException("MoveCopyParser JsonParser is null.");
		}
		// Holds the first nonzero errno found among the items; it stays 0 when info is absent or
		// every item succeeded.
		int code = 0;
		if (result.info != null) {
			for (InfoResponse i : result.info) {
				if (i.errno != 0) {
					code = i.errno;
					break;
				}
			}
		}
		// For top-level errno 12 the item's code is reported instead. With errno 12 and item
		// errnos 0, -8, 2, this throws RemoteException(-8). With errno 12 and all items at 0, it
		// falls through and 12 is thrown below.
		if (code != 0 && result.errno == 12) {
			throw new RemoteException(code, "error code " + code);	
		}
		if (result.errno != 0) {
			throw new RemoteException(result.errno, "error code " + result.errno);
		}
		// errno is always 0 at this point, so the result carries 0 as its error code.
		return new FileManagerResult(result.taskid, result.errno, result.numLimit,null);
	}

}
