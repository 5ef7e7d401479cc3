/*
 * Streams an HTTP response body to a local file and produces a download result. It first posts the
 * content length to the handler as message 2. It then posts the running byte count as message 3
 * after each read, which ProgressHandler turns into percentages. Result code 0 means the whole
 * body was written. Code 2 means the file could not be created or written, and code 1 means any
 * other I/O failure, including a short body.
 */
package com.baidu.cloudenterprise.preview.video.plugin.network.parser;

import android.os.Handler;
import android.os.Message;

import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.preview.video.plugin.network.model.VideoPluginDownloadResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadParser implements IApiResultParseable {
    private String filePath;
    private Handler handler;
    /**
     * When false, only the length message is sent and per-chunk progress is suppressed.
     */
    private boolean progressEnabled;

    public FileDownloadParser(String path, Handler handler, boolean progressEnabled) {
        filePath = path;
        this.handler = handler;
        this.progressEnabled = progressEnabled;
    }

    @Override
    public Object parse(HttpResponseReader response) throws IOException {
        return downloadToFile(response);
    }

    /**
     * A result is always returned. httpCode and contentLength are always filled in, but when the
     * length is zero or unknown (negative) nothing is read and resultCode keeps its default.
     */
    public VideoPluginDownloadResult downloadToFile(HttpResponseReader response) throws IOException {
        VideoPluginDownloadResult fileDownloadResult = null;
        BufferedInputStream reader = null;
        FileOutputStream out = null;
        long contentLength = response.getContentLength();
        long count = 0;
        File downloadFile = null;
        fileDownloadResult = new VideoPluginDownloadResult();
        fileDownloadResult.httpCode = response.getResponseCode();
        fileDownloadResult.contentLength = contentLength;
        // Without a positive length, completeness cannot be checked, so the body is not downloaded
        // at all.
        if (contentLength > 0) {
            String lengthLog = "length=" + contentLength;
            Message msg;
            if (handler != null) {
                msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = contentLength;
                handler.sendMessage(msg);
            }
            try {
                reader = new BufferedInputStream(response.getInputStream());
                downloadFile = new File(this.filePath);
                // Any existing file at the path is removed first, so a partial earlier download is
                // never appended to.
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
                try {
                    if (!downloadFile.exists())
                        downloadFile.createNewFile();
                } catch (IOException e) {
                    downloadFile.delete();
                    throw new FileNotFoundException(e.getMessage());
                }
                out = new FileOutputStream(downloadFile);
                // Reads in chunks of up to 10 KB, and each chunk triggers one progress message.
                byte[] data = new byte[1024 * 10];
                int len = 0;
                while ((len = reader.read(data)) != -1) {
                    count += len;
                    String progressLog = "video_plugin progress " + count;
                    // Progress is reported before the chunk is written, so the count can run one
                    // chunk ahead of the bytes on disk.
                    reportProgress(count);
                    try {
                        out.write(data, 0, len);
                    } catch (IOException e2) {
                        throw new FileNotFoundException(e2.getMessage());
                    }
                }
                String countLog = "count=" + count;
                // Exact match only: with a length of 25,000 and 24,000 bytes read, this throws and
                // the result gets code 1 with no path.
                if (count == contentLength) {
                    fileDownloadResult.resultCode = 0;
                    fileDownloadResult.path = downloadFile.getAbsolutePath();
                } else {
                    throw new IOException("File download not complete length=" + contentLength + ",downloadLen=" + count);
                }
            } catch (FileNotFoundException e1) {
                e1.getMessage();
                fileDownloadResult.resultCode = 2;
                fileDownloadResult.path = this.filePath;
                fileDownloadResult.setErrorMsg(e1);
            } catch (IOException e) {
                e.getMessage();
                fileDownloadResult.resultCode = 1;
                fileDownloadResult.setErrorMsg(e);
            } finally {
                // Close failures are ignored so that they cannot override a result that has
                // already been set.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // Do nothing.
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Do nothing.
                    }
                }
            }
        }
        return fileDownloadResult;
    }

    /**
     * Sends the cumulative byte count, not the chunk size, so the receiver can divide it directly
     * by the total length.
     */
    private void reportProgress(long ret) {
        Message msg;
        if (handler != null && progressEnabled) {
            msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = ret;
            handler.sendMessage(msg);
        }
    }
}
