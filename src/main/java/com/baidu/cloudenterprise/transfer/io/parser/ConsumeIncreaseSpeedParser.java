/*
 * Turns an HTTP response body into a ConsumeIncreaseSpeedResponse. parse is the
 * IApiResultParseable entry point and delegates to the typed method, which reads the body, maps it
 * with Gson, then checks the inherited errno. Gson and memory failures are converted into the
 * checked IOException or JSONException that the interface declares, and a non-zero errno becomes a
 * RemoteException, so a caller receives an object only when errno is zero.
 */
package com.baidu.cloudenterprise.transfer.io.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.transfer.io.model.ConsumeIncreaseSpeedResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class ConsumeIncreaseSpeedParser implements IApiResultParseable {

    /**
     * Returns Object so the network layer can call every parser the same way; code that holds this
     * type can call the typed method directly.
     */
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        return parseConsumeIncreaseSpeedResponse(reader);
    }

    /**
     * 获取增速信息
     */
    public ConsumeIncreaseSpeedResponse parseConsumeIncreaseSpeedResponse(HttpResponseReader reader)  throws RemoteException, IOException, JSONException {
        ConsumeIncreaseSpeedResponse consumeIncreaseSpeedResponse = null;
        try {
            // An IOException from reading the body is not caught here and reaches the caller
            // unchanged.
            String content = reader.readBody();
            String contentMessage = "content = " + content;
            consumeIncreaseSpeedResponse = new Gson().fromJson(content, ConsumeIncreaseSpeedResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            // Stream-level Gson failures are reported as IOException so callers treat them like
            // other read errors.
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        } catch (OutOfMemoryError e){
            throw new JSONException(e.getMessage());
        }
        String responseMessage = "consumeIncreaseSpeedResponse:" + consumeIncreaseSpeedResponse;
        // Gson returns null for an empty body, so an empty reply ends here as a JSONException
        // instead of a null result.
        if (consumeIncreaseSpeedResponse == null) {
            throw new JSONException("ConsumeIncreaseSpeedParser JsonParser is null.");
        }
        // A body with errno 0 is returned as parsed; any other value is thrown as RemoteException
        // carrying that code and no message.
        if (consumeIncreaseSpeedResponse.errno != 0) {
            throw new RemoteException(consumeIncreaseSpeedResponse.errno, null);
        }
        return consumeIncreaseSpeedResponse;
    }

}
