/*
 * Turns an HTTP response body into a ProbationaryQualificationsResponse. parse is the interface
 * entry point and delegates to the typed method, which reads the body, maps it with Gson, then
 * checks for null and for a non-zero errno. Gson failures are split by kind: stream problems
 * become IOException and parse problems become JSONException, so callers only face the checked
 * exceptions the interface declares. A non-zero errno becomes RemoteException.
 */
package com.baidu.cloudenterprise.transfer.io.parser;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.transfer.io.model.ProbationaryQualificationsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

/**
 * @ClassName ProbationaryQualificationsParser
 * @Description 体验资格结果解析类<P>依据IApiResultParseable完成体验资格结果解析</P>
 */
public class ProbationaryQualificationsParser implements IApiResultParseable{

    /**
     * Returns Object so this parser can be used wherever an IApiResultParseable is expected.
     */
    @Override
    public Object parse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {
        return parseProbationaryQualificationsResponse(reader);
    }

    /**
     * 获取体验资格结果解析
     */
    public ProbationaryQualificationsResponse parseProbationaryQualificationsResponse(HttpResponseReader reader) throws RemoteException, IOException, JSONException {

        ProbationaryQualificationsResponse probationaryResponse = null;
        try {
            // IOException from reading the body is not caught here and reaches the caller
            // unchanged.
            String content = reader.readBody();
            String contentMessage = "content = " + content;
            probationaryResponse = new Gson().fromJson(content, ProbationaryQualificationsResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        } catch (OutOfMemoryError e){
            throw new JSONException(e.getMessage());
        }
        String responseMessage = "probationaryResponse:" + probationaryResponse;
        // Gson returns null for an empty body; this turns that case into a JSONException.
        if (probationaryResponse == null) {
            throw new JSONException("ProbationaryQualificationsParser JsonParser is null.");
        }
        // Example: errno 0 returns the parsed object, while errno 5 would be thrown as
        // RemoteException with code 5 and no message.
        if (probationaryResponse.errno != 0) {
            throw new RemoteException(probationaryResponse.errno, null);
        }
        return probationaryResponse;
    }
}
