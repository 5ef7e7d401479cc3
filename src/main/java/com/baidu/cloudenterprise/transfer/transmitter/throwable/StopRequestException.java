/*
 * Checked exception that carries an integer status code alongside its message, and the
 * three-argument form also keeps the underlying cause. Without arguments the status code stays 0.
 */
package com.baidu.cloudenterprise.transfer.transmitter.throwable;

public class StopRequestException extends Exception {

    private static final long serialVersionUID = 3600587640602555997L;
    public int statusCode;

    public StopRequestException() {
    }

    public StopRequestException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public StopRequestException(int statusCode, String message, Throwable t) {
        super(message, t);
        this.statusCode = statusCode;
    }
}
