/*
 * Turns the body of a config fetch reply into its list of ConfigResponse entries, with Gson
 * mapping the JSON onto ConfigsResponse. Failures become the checked exceptions the request path
 * declares: unreadable or malformed bodies become JSONException, Gson IO failures become
 * IOException, and a nonzero errno becomes a RemoteException carrying that code.
 */
package com.baidu.cloudenterprise.config.api.parser;

import com.baidu.cloudenterprise.config.api.response.ConfigResponse;
import com.baidu.cloudenterprise.config.api.response.ConfigsResponse;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ConfigParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException,
            JSONException {
        // The untyped parser hook only forwards to parseConfigs.
        return parseConfigs(reader);
    }

    public List<ConfigResponse> parseConfigs(HttpResponseReader reader) throws RemoteException,
            IOException, JSONException {
        String result;
        try {
            result = reader.readBody();
        } catch (IllegalArgumentException ex) {
            throw new JSONException(ex.getMessage());
        }

        String resultLog = "GetCfgConfigParser result:" + result;

        try {
            Gson gson = new Gson();
            ConfigsResponse response = gson.fromJson(result, ConfigsResponse.class);

            // Gson returns null for an empty body, so that case is raised as a JSON error instead
            // of returning null.
            if (response == null) {
                throw new JSONException("GetCfgConfigParser JsonParser is null.");
            }

            // errno comes from the Response base class, and any nonzero value fails the call.
            if (response.errno != 0) {
                throw new RemoteException(response.errno, null);
            }

            String responseLog = "GetCfgParser:" + response;
            return response.configs;
        } catch (JsonSyntaxException ex) {
            throw new JSONException(ex.getMessage());
        } catch (JsonIOException ex) {
            throw new IOException(ex.getMessage());
        } catch (NullPointerException ex) {
            throw new JSONException(ex.getMessage());
        } catch (JsonParseException ex) {
            throw new JSONException(ex.getMessage());
        } catch (IllegalArgumentException ex) {
            throw new JSONException(ex.getMessage());
        }
    }

}
