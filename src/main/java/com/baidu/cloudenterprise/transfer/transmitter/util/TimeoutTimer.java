/*
 * One-shot timeout: start schedules a single listener call after the delay on a daemon Timer
 * thread, and stop cancels it. Each start creates a new Timer, because a cancelled java.util.Timer
 * cannot schedule again.
 */
package com.baidu.cloudenterprise.transfer.transmitter.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTimer {

    private Timer timer;

    private int delayMillis;

    private TimerTask timerTask;

    /**
     * Package-private so TimeoutTask can reach the listener.
     */
    TimeoutListener listener;

    public TimeoutTimer(int delayMilis,
                        TimeoutListener listener) {
        this.listener = listener;
        delayMillis = delayMilis;

    }

    public void start() {
        timer = new Timer(true);
        timerTask = new TimeoutTask(this);
        timer.schedule(timerTask, delayMillis);
    }

    public void stop() {
        // Calling stop twice, or before start, does nothing, and the fields are nulled so a later
        // start builds a new Timer.
        if (timer != null && timerTask != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }
}
