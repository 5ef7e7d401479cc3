/*
 * Turns a register response body into a DeviceRegisterResponse with Gson; parse, the interface
 * entry point passed to HttpRequester, delegates to parseRegister. Gson failures are rethrown as
 * JSONException, except read failures, which become IOException.
 */
package com.baidu.cloudenterprise.device.api.parser;

import com.baidu.cloudenterprise.device.api.model.DeviceRegisterResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

// Parses a DeviceRegisterResponse; a non-zero error code becomes a RemoteException
public class DeviceRegisterParser implements IApiResultParseable {

	@Override
	public Object parse(HttpResponseReader httpReader)
			throws RemoteException, IOException, JSONException {
		return parseRegister(httpReader);
	}

	public DeviceRegisterResponse parseRegister(HttpResponseReader httpReader)
			throws RemoteException, IOException, JSONException {
		DeviceRegisterResponse response = null;

		try {
			String content = httpReader.readBody();
			String logContent = "content = " + content;
			response = new Gson().fromJson(content,
					DeviceRegisterResponse.class);
		} catch (JsonSyntaxException e) {
			throw new JSONException(e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		}

		String logInfo = "deviceRegister:" + response;

		// Gson returns null for an empty body, so an empty reply is reported as a JSON error
		// rather than a null result.
		if (response == null) {
			throw new JSONException("DeviceRegisterParser JsonParser is null.");
		}

		// Any non-zero code, e.g. 2, is thrown as a RemoteException carrying that code and no
		// message, which the register task forwards through ResultUtils.
		if (response.errorCode != 0) {
			throw new RemoteException(response.errorCode, null);
		}

		return response;
	}
}
