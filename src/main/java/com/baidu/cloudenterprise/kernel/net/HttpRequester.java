/*
 * Sends the request over an HttpURLConnection with 30-second timeouts, the optional method and
 * cookie, and the shared user agent, writing a UTF-8 form body for POST. A parser reads the reply
 * through an HttpResponseReader; without one, only the status is fetched and null is returned. The
 * connection is disconnected in every case once opened.
 */
package com.baidu.cloudenterprise.kernel.net;

import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * Sends one HttpRequest (method, cookie, user agent, form body) and hands the response to the
 * parser. A null parser returns null.
 */
public class HttpRequester<T> {

    private static final int TIMEOUT_MILLIS = 30 * 1000;

    public T execute(HttpRequest request, IApiResultParseable<T> parser) throws RemoteException, IOException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (request.getMethod() != null) {
                connection.setRequestMethod(request.getMethod());
            }
            if (request.getCookie() != null) {
                connection.setRequestProperty("Cookie", request.getCookie());
            }
            connection.setRequestProperty("User-Agent", RequestCommonParams.getUserAgentParam());
            // Only the exact upper-case "POST" sends a body; any other method, or a null one,
            // writes nothing.
            if ("POST".equals(request.getMethod())) {
                // Must precede getOutputStream, and every header must be set before the stream
                // opens.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                try {
                    // A POST with a null body still opens and closes the stream, sending an empty
                    // body.
                    if (request.getBody() != null) {
                        out.write(request.getBody().getBytes("UTF-8"));
                    }
                } finally {
                    out.close();
                }
            }
            if (parser == null) {
                // A request whose reply is not read is sent when its status is asked for.
                connection.getResponseCode();
                return null;
            }
            // The reader wraps the live connection, so parse must consume the reply before the
            // finally block disconnects it.
            return parser.parse(new HttpResponseReader(connection));
        } finally {
            connection.disconnect();
        }
    }
}
