package com.baidu.sapi2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the outside sign-in SDK: its calls to the sign-in service, here the stub server's
 * {@code stub/login} and {@code stub/logout}. Blocking; callers run it off the main thread.
 */
final class PassportClient {

    private static final String BASE_URL = "https://eyun.baidu.com/stub/";

    private static final int TIMEOUT_MS = 15000;

    private PassportClient() {
    }

    /**
     * Checks the user name and password. The reply holds {@code errno} (0 signed in, 3 unknown
     * user, 4 wrong password) and, when signed in, {@code bduss}, {@code uid} and
     * {@code displayname}.
     */
    static JSONObject login(String username, String password) throws IOException, JSONException {
        String body = "username=" + encode(username) + "&password=" + encode(password);
        return post("login", body, null);
    }

    /**
     * Tells the service the BDUSS is no longer used.
     */
    static JSONObject logout(String bduss) throws IOException, JSONException {
        return post("logout", "", bduss);
    }

    private static JSONObject post(String path, String body, String bduss) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (bduss != null) {
                conn.setRequestProperty("Cookie", "BDUSS=" + bduss);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    reply.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
