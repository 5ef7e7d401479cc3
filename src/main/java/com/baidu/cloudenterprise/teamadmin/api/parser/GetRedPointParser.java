/*
 * Reduces a red-point reply to a single Boolean. parse calls parseGetRedPoint, which deserializes
 * the body into GetRedPointResponse and checks for a null object and a nonzero errno. It then
 * returns only the red field and discards the rest of the response.
 */
package com.baidu.cloudenterprise.teamadmin.api.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.teamadmin.api.model.GetRedPointResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class GetRedPointParser implements IApiResultParseable{

    @Override
    public Object parse(HttpResponseReader resonseReader)
            throws RemoteException, IOException, JSONException {
        return parseGetRedPoint(resonseReader);
    }

    public Boolean parseGetRedPoint(HttpResponseReader resonseReader) 
            throws RemoteException, IOException, JSONException {
        
        GetRedPointResponse response;

        try {
            String responseString = resonseReader.readBody();
            // An IOException from readBody passes through uncaught. Gson exceptions are handled
            // from subclass to superclass, and an IllegalArgumentException becomes JSONException.
            response = new Gson().fromJson(responseString,GetRedPointResponse.class);
        } catch (JsonSyntaxException e) {
            // 当json数据格式错误时，抛出异常
            String msg = e.getMessage();
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            // 当IO读出错时，抛出异常
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            // 当json化对象时出现错误
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            // 出现其他异常
            throw new JSONException(e.getMessage());
        }

        // 解析失败
        if (response == null) {
            // An empty body yields a null object from Gson and ends here.
            throw new JSONException("GetRedPointParser JsonParser is null.");
        }

        if (response.errno != 0) {
            throw new RemoteException(response.errno, null);
        }

        // red is read only after errno is confirmed to be 0, so a failed request throws rather
        // than producing false.
        return response.red;
    }
}
