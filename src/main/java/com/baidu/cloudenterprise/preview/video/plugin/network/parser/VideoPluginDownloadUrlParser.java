/*
 * Reads the update-check response body and maps it with Gson onto a
 * VideoPluginDownloadUrlResponse. Gson failures are converted into the JSONException or
 * IOException that the parser interface declares. The message gets a shortened, space-free copy of
 * the body appended to help with diagnosis. A body that maps to null is treated as a parse error.
 */
package com.baidu.cloudenterprise.preview.video.plugin.network.parser;

import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginDownloadUrlResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class VideoPluginDownloadUrlParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponseReader response) throws IOException,
            JSONException {
        return parseUrlResponse(response);
    }

    public VideoPluginDownloadUrlResponse parseUrlResponse(
            HttpResponseReader response) throws IOException,
            JSONException {
        VideoPluginDownloadUrlResponse videoPluginUrlResult = null;
        String base = null;
        try {
            // An IOException from reading the body is not caught here and reaches the caller
            // unchanged.
            base = response.readBody();
            String msg = "VideoPlugindownloadUrlParser: " + base;
            videoPluginUrlResult = new Gson().fromJson(base, VideoPluginDownloadUrlResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage()
                    + abbreviateErrorContent(base));
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage()
                    + abbreviateErrorContent(base));
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage()
                    + abbreviateErrorContent(base));
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage()
                    + abbreviateErrorContent(base));
        }
        // Gson returns null for an empty body, and that case is reported as a JSON error instead
        // of returning null.
        if (videoPluginUrlResult == null) {
            throw new JSONException("VideoPluginInfoParser JsonParser is null.");
        }
        return videoPluginUrlResult;
    }

    /**
     * Removes every space, trims, and keeps at most the first 100 characters. For a body of { "a"
     * : 1 } the result is "&error_content ={"a":1}". A null or empty body is returned unchanged,
     * so a null body is appended as the text "null".
     */
    private String abbreviateErrorContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            String body = "";
            try {
                body = content.trim().replaceAll(" ", "");
                if (body.length() > 100) {
                    body = body.substring(0, 100);
                }
            } catch (Exception e) {
                body = "";
            }
            return "&error_content =" + body;
        } else {
            return content;
        }
    }
}
