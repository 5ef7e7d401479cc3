package com.baidu.cloudenterprise.transfer.transmitter.util;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error record of one failed transfer request, kept per host. The exception's message is the
 * url of the request; its cause is what went wrong.
 */
public class ErrorInfo {

    private final Exception error;

    private final int code;

    public ErrorInfo(Exception error, int code) {
        this.error = error;
        this.code = code;
    }

    /**
     * The host of the request, or null.
     */
    public String getHost() {
        final String url = error == null ? null : error.getMessage();
        return url == null ? null : Uri.parse(url).getHost();
    }

    /**
     * The record as a JSON object text.
     */
    public String getStatsValue() {
        JSONObject value = new JSONObject();
        try {
            final Throwable cause = error == null ? null : (error.getCause() != null ? error.getCause() : error);
            value.put("code", code);
            value.put("error", cause == null ? "" : cause.getClass().getSimpleName());
            value.put("message", cause == null ? "" : String.valueOf(cause.getMessage()));
        } catch (JSONException e) {
            e.getMessage();
        }
        return value.toString();
    }
}
