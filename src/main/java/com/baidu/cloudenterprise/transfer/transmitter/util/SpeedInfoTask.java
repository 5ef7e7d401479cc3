/*
 * Runnable that captures the figures of one transferred range when it is built and reports them
 * later. These figures are offsets, sizes, URL, paths, buffer size, resumability, retry count,
 * elapsed time and file id. When it runs, it adds the owner session's key, builds a SpeedInfo and
 * passes it to the shared SpeedReporter.
 */
package com.baidu.cloudenterprise.transfer.transmitter.util;

class SpeedInfoTask implements Runnable {
    final TransmitSession owner;
    final long startOffset;
    final long endOffset;
    final long fileSize;
    final long chunkSize;
    final String url;
    final String localPath;
    final int bufferSize;
    final boolean resumable;
    final String remotePath;
    final int retryCount;
    final long elapsedMillis;
    final String fileId;

    SpeedInfoTask(TransmitSession owner, long startOffset, long endOffset, long fileSize, long chunkSize, String url,
                  String localPath, int bufferSize, boolean resumable, String remotePath, int retryCount, long elapsedMillis, String fileId) {
        this.owner = owner;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.fileSize = fileSize;
        this.chunkSize = chunkSize;
        this.url = url;
        this.localPath = localPath;
        this.bufferSize = bufferSize;
        this.resumable = resumable;
        this.remotePath = remotePath;
        this.retryCount = retryCount;
        this.elapsedMillis = elapsedMillis;
        this.fileId = fileId;
    }

    @Override
    public void run() {
        // The session key is read when the task runs, not when it is built, so it reflects the
        // owner's key at that moment.
        String sessionKey = owner.getSessionKey();
        SpeedInfo info = new SpeedInfo(owner, startOffset, endOffset, fileSize, chunkSize, sessionKey, url,
                localPath, bufferSize, resumable, remotePath, retryCount, elapsedMillis, fileId);
        String message = "get info :" + info.toString();
        // Nothing is logged if the SpeedInfo yields an empty host.
        SpeedReporter.getInstance().reportSpeed(info);
    }
}
