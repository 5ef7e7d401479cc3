package com.baidu.cloudenterprise.transfer.transmitter.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One run of a transfer, under a key of its own; the speeds and errors of its requests are
 * reported through it, off the transferring thread.
 */
public class TransmitSession {

    /**
     * One thread for the reports of all sessions.
     */
    private static final ExecutorService REPORT_EXECUTOR = Executors.newSingleThreadExecutor();

    private final String sessionKey;

    /**
     * @param transferKey what the run transfers (a task id); the key adds the start time to it
     */
    public TransmitSession(String transferKey) {
        sessionKey = transferKey + "_" + System.currentTimeMillis();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Reports the speed of one request that moved bytes startOffset to endOffset of the file.
     */
    public void reportSpeed(long startOffset, long endOffset, long fileSize, long chunkSize, String url,
            String localPath, int bufferSize, boolean resumable, String remotePath, int retryCount,
            long elapsedMillis, String fileId) {
        REPORT_EXECUTOR.execute(new SpeedInfoTask(this, startOffset, endOffset, fileSize, chunkSize, url, localPath,
                bufferSize, resumable, remotePath, retryCount, elapsedMillis, fileId));
    }

    /**
     * Reports a failed request; the exception's message names the url it went to.
     */
    public void reportError(Exception error, int code) {
        REPORT_EXECUTOR.execute(new ErrorReportTask(this, error, code));
    }
}
