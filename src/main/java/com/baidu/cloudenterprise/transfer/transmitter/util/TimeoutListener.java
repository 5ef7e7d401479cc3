/*
 * Callback that TimeoutTimer invokes once its delay passes without a stop.
 */
package com.baidu.cloudenterprise.transfer.transmitter.util;

public abstract class TimeoutListener {
    public abstract void onTimeout();
}
