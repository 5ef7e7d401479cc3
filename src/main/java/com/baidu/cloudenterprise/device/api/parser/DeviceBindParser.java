/*
 * Turns a bind response body into a DeviceBindResponse with Gson and lets only an error code of
 * zero come back as a result. parse is the interface entry point passed to HttpRequester; it
 * delegates to parseBind, which maps Gson exceptions onto the JSONException and IOException the
 * callers already handle.
 */
package com.baidu.cloudenterprise.device.api.parser;

import com.baidu.cloudenterprise.device.api.model.DeviceBindResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

// Parses a DeviceBindResponse; a non-zero error code becomes a RemoteException
public class DeviceBindParser implements IApiResultParseable {

	@Override
	public Object parse(HttpResponseReader httpReader)
			throws RemoteException, IOException, JSONException {
		return parseBind(httpReader);
	}

	public DeviceBindResponse parseBind(HttpResponseReader httpReader)
			throws RemoteException, IOException, JSONException {
		DeviceBindResponse response = null;

		try {
			String content = httpReader.readBody();
			String logContent = "content = " + content;
			response = new Gson().fromJson(content, DeviceBindResponse.class);
		} catch (JsonSyntaxException e) {
			throw new JSONException(e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		}

		String logInfo = "deviceBind:" + response;

		if (response == null) {
			throw new JSONException("DeviceBindParser JsonParser is null.");
		}

		if (response.errorCode != 0) {
			throw new RemoteException(response.errorCode, null);
		}

		return response;
	}
}
