package com.baidu.cloudenterprise.transfer.transmitter;

import android.net.Uri;

import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.IRateCalculator;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.Retry;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.StopRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the blocks of a {@link FileUploadTask}, one at a time. A block is POSTed as the part
 * "file" of a multipart form to the upload url (path, uploadid, upload_sign, partoffset, partseq,
 * owner_uk filled in), with the account cookie. The server answers {"md5": "..."} with the md5 of
 * the part it stored; the block is done when that is the block's md5. An error answer carries
 * error_code (or errno); a sign-in error stops the task, others let the caller try another
 * server, three times per block, before the whole task is retried.
 */
class BlockUploadState {

    private static final long BLOCK_SIZE = 4 * 1024 * 1024;

    private static final int BUFFER_SIZE = 32 * 1024;

    private static final int TIMEOUT_MILLIS = 30 * 1000;

    private static final int MAX_BLOCK_FAILURES = 3;

    private final FileUploadTask owner;

    private volatile HttpURLConnection connection;

    private boolean done;

    private int blockFailures;

    BlockUploadState(FileUploadTask owner) {
        this.owner = owner;
    }

    void prepare() {
        done = false;
        blockFailures = 0;
        owner.resetRateCalculator();
    }

    /**
     * Stops the block being sent.
     */
    void cancel() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    boolean isDone() {
        return done;
    }

    /**
     * Sends block index, bytes long, to the upload url of server.
     */
    void assign(int index, int bytes, String serverUrl, String server) throws Retry, StopRequestException {
        done = false;
        final long offset = index * BLOCK_SIZE;
        final String url = String.format(serverUrl, Uri.encode(owner.remotePath), owner.uploadId, owner.uploadSign,
                String.valueOf(offset), index, owner.createTime);
        final String boundary = "----" + Long.toHexString(System.currentTimeMillis());
        final byte[] head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + index + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes();
        final byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes();

        RandomAccessFile file = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(head.length + bytes + tail.length);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestProperty("Cookie", buildCookie());
            conn.setRequestProperty("User-Agent", RequestCommonParams.getUserAgentParam());

            file = new RandomAccessFile(owner.localPath, "r");
            file.seek(offset);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            final IRateCalculator calculator = owner.config.getRateCalculator();
            final byte[] buffer = new byte[BUFFER_SIZE];
            int sent = 0;
            while (sent < bytes) {
                if (owner.cancelled) {
                    return;
                }
                final int count = file.read(buffer, 0, Math.min(buffer.length, bytes - sent));
                if (count < 0) {
                    // The file got shorter than its block list says.
                    throw new StopRequestException(2004, "local file changed");
                }
                out.write(buffer, 0, count);
                sent += count;
                final long speed = calculator != null ? calculator.update(count) : -1L;
                owner.notifyProgress(offset + sent, speed);
            }
            out.write(tail);
            out.close();

            final int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            final String body = TransmitUtil.readStream(in);
            if (in != null) {
                in.close();
            }
            if (code == HttpURLConnection.HTTP_OK) {
                done = isBlockMd5(index, new JSONObject(body).optString("md5"));
            } else {
                final int errorCode = TransmitUtil.parseErrorCode(body);
                if (TransmitUtil.handleAuthError(errorCode)) {
                    throw new StopRequestException(errorCode, "block upload refused: " + errorCode);
                }
            }
        } catch (IOException e) {
            if (owner.cancelled) {
                return;
            }
            done = false;
        } catch (JSONException e) {
            done = false;
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }

        if (done) {
            blockFailures = 0;
        } else if (!owner.cancelled && ++blockFailures >= MAX_BLOCK_FAILURES) {
            blockFailures = 0;
            throw new Retry();
        }
    }

    private boolean isBlockMd5(int index, String md5) {
        return index < owner.blockMd5List.size() && owner.blockMd5List.get(index).equalsIgnoreCase(md5);
    }

    /**
     * The cookie the API requests send: BDUSS, then PANPSC and STOKEN when there are.
     */
    private String buildCookie() {
        return owner.apiClient.appendStoken(owner.apiClient.appendPanpsc("BDUSS=" + owner.accountToken));
    }
}
