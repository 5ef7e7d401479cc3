/*
 * Holds the measured values of one transfer request and turns them into a per-host statistics
 * record. The host comes from the request url. The JSON text carries the offsets, sizes, retry
 * count and elapsed time, plus a speed derived from the bytes between the two offsets. All fields
 * are final, so one instance describes one finished request.
 */
package com.baidu.cloudenterprise.transfer.transmitter.util;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The speed record of one transfer request, kept per host.
 */
public class SpeedInfo {

    private final long startOffset;
    private final long endOffset;
    private final long fileSize;
    private final long chunkSize;
    private final String sessionKey;
    private final String url;
    private final String localPath;
    private final int bufferSize;
    private final boolean resumable;
    private final String remotePath;
    private final int retryCount;
    private final long elapsedMillis;
    private final String fileId;

    public SpeedInfo(TransmitSession session, long startOffset, long endOffset, long fileSize, long chunkSize,
            String sessionKey, String url, String localPath, int bufferSize, boolean resumable, String remotePath,
            int retryCount, long elapsedMillis, String fileId) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.fileSize = fileSize;
        this.chunkSize = chunkSize;
        this.sessionKey = sessionKey;
        this.url = url;
        this.localPath = localPath;
        this.bufferSize = bufferSize;
        this.resumable = resumable;
        this.remotePath = remotePath;
        this.retryCount = retryCount;
        this.elapsedMillis = elapsedMillis;
        this.fileId = fileId;
    }

    /**
     * The host the request went to, or null.
     */
    public String getHost() {
        // Android's Uri gives a null host when the url has no authority part, so callers must
        // handle null in both cases.
        return url == null ? null : Uri.parse(url).getHost();
    }

    /**
     * The record as a JSON object text; speed is bytes per second.
     */
    public String getStatsValue() {
        JSONObject value = new JSONObject();
        try {
            // Bytes moved by the request: offsets 0 and 4194304 give 4194304.
            final long bytes = endOffset - startOffset;
            value.put("session", sessionKey);
            value.put("start", startOffset);
            value.put("end", endOffset);
            value.put("size", fileSize);
            value.put("chunk", chunkSize);
            value.put("buffer", bufferSize);
            value.put("resume", resumable ? 1 : 0);
            value.put("retry", retryCount);
            value.put("time", elapsedMillis);
            // Whole bytes per second: 4194304 bytes over 2000 ms gives 2097152, and a zero or
            // negative time gives 0 rather than dividing by zero.
            value.put("speed", elapsedMillis > 0 ? bytes * 1000 / elapsedMillis : 0);
            value.put("path", remotePath);
            value.put("local", localPath);
            value.put("fid", fileId);
        } catch (JSONException e) {
            e.getMessage();
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return "SpeedInfo " + getHost() + " " + getStatsValue();
    }
}
