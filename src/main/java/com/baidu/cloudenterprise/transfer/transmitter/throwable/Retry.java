/*
 * Checked throwable that carries an integer error code and a message; without arguments the code
 * stays 0.
 */
package com.baidu.cloudenterprise.transfer.transmitter.throwable;

public class Retry extends Throwable {
    public int errorCode;

    public Retry() {
    }

    public Retry(int errorCode, String s) {
        super(s);
        this.errorCode = errorCode;
    }
}
