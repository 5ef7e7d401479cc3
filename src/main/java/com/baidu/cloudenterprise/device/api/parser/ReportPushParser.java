/*
 * Reads a push-report response with Gson into a DeviceResponse and reduces it to a Boolean; parse
 * delegates to parseReport. Unlike the bind and register parsers it never throws RemoteException,
 * so the server's error code only decides true or false.
 */
package com.baidu.cloudenterprise.device.api.parser;

import com.baidu.cloudenterprise.device.api.model.DeviceResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

// Parses a DeviceResponse; the result is true when the server reports no error
public class ReportPushParser implements IApiResultParseable {

	@Override
	public Object parse(HttpResponseReader httpReader)
			throws IOException, JSONException {
		return parseReport(httpReader);
	}

	public Boolean parseReport(HttpResponseReader httpReader)
											throws IOException, JSONException {
		DeviceResponse response = null;

		try {
			String content = httpReader.readBody();
			String logContent = "content = " + content;
			response = new Gson()
					.fromJson(content, DeviceResponse.class);
		} catch (JsonSyntaxException e) {
			throw new JSONException(e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		}

		String logInfo = "DeviceResponse:" + response;

		// An empty body yields null from Gson and is thrown as a JSON error, not treated as false.
		if (response == null) {
			throw new JSONException("BaseDeviceParser JsonParser is null.");
		}

		// Any non-zero code, e.g. -1, gives false; only zero gives true.
		if (response.errorCode != 0) {
			return false;
		}

		return true;
	}
}
