/*
 * Checked throwable that carries an integer error code, which stays 0 when it is built without
 * arguments.
 */
package com.baidu.cloudenterprise.transfer.transmitter.throwable;

public class RetryDownloadSmoothVideo extends Throwable {
    public int errorCode;

    public RetryDownloadSmoothVideo() {
    }

    public RetryDownloadSmoothVideo(int errorCode) {
        this.errorCode = errorCode;
    }
}
