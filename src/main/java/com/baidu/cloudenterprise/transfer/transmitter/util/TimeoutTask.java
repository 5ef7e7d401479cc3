/*
 * TimerTask that calls the owning TimeoutTimer's listener when it fires, on the Timer's own
 * background thread.
 */
package com.baidu.cloudenterprise.transfer.transmitter.util;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final TimeoutTimer owner;

    TimeoutTask(TimeoutTimer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.onTimeout();
    }
}
