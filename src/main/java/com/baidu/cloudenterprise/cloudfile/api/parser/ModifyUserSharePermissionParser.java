/*
 * Checks the reply to a share-permission change by mapping it with Gson to the generic Response
 * and returning true when errno is 0; parse delegates to parseResponse. Read failures become
 * JSONException, so no IOException leaves either method.
 */
package com.baidu.cloudenterprise.cloudfile.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class ModifyUserSharePermissionParser implements IApiResultParseable {

	@Override
	public Object parse(HttpResponseReader entity) throws RemoteException,
			JSONException {
		return parseResponse(entity);
	}

    public Boolean parseResponse(HttpResponseReader entity)
            throws RemoteException, JSONException {
        Response result = null;
        try {
            String content = entity.readBody();
            result = new Gson().fromJson(content, Response.class);
        } catch (JsonSyntaxException e) {
            // On malformed JSON, result stays null, so the check below reports it as
            // JSONException.
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
            throw new JSONException(e.getMessage());
        }

        if (result == null) {
            throw new JSONException("ModifyUserSharePermissionParser JsonParser is null.");
        }

        // A nonzero errno becomes RemoteException, so the method never returns false.
        if (result.errno != 0) {
            throw new RemoteException(result.errno, null);
        }

        return true;
    }

}
