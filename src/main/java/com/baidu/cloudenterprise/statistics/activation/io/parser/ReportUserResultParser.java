/*
 * Turns the body of a user-report reply into its uinfo string. Gson maps the full body onto
 * ReportUserResponse, and its failures are rethrown as JSONException or IOException so only the
 * declared types escape. A nonzero errno becomes a RemoteException. On errno 0 with a non-null
 * action, today's formatted date is stored under the action key, unless the action is empty or the
 * logout action. ActivationTrigger reads that key to skip repeat sends the same day.
 */
package com.baidu.cloudenterprise.statistics.activation.io.parser;

import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.DateUtil;
import com.baidu.cloudenterprise.statistics.activation.io.model.ReportUserResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class ReportUserResultParser implements IApiResultParseable {

    private String action;

    public ReportUserResultParser(String action) {
        super();
        this.action = action;
    }

    public String parseResponse(HttpResponseReader reader) throws RemoteException,
            IOException, JSONException {
        ReportUserResponse parser = null;
        // JsonSyntaxException and JsonIOException are subclasses of JsonParseException, so their
        // handlers have to come before it.
        try {
            String result = reader.readBody();
            String temp = "response:" + result;
            // Gson maps an empty body to null, which the check below turns into a JSONException.
            parser = new Gson().fromJson(result, ReportUserResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        if (parser == null) {
            throw new JSONException("ActivateParser  is null.");
        }

        String ret = "";
        if (parser.errno == 0) {
            if (action == null) {
                ret = parser.uinfo;
            } else {
                String date = DateUtil.formatDate(System.currentTimeMillis());
                // An empty action or the logout action skips the date write but still returns
                // uinfo; the write happens only on errno 0, so a failed report leaves the old day
                // in place.
                if (!TextUtils.isEmpty(action) && !"ANDROID_ACTIVE_LOGOUT".equals(action)) {
                    ConfigStore2.getInstance().putString(action, date);
                    ConfigStore2.getInstance().commit();
                }
                ret = parser.uinfo;
            }
        } else {
            throw new RemoteException(parser.errno, null);
        }
        return ret;
    }

    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException,
            JSONException {
        return parseResponse(reader);
    }
}
