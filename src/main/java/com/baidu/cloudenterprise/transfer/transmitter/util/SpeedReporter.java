/*
 * Process-wide singleton that forwards speed and error records to the SPEED statistics channel,
 * using each record's host as the event name. Records that are null or have an empty host are
 * dropped without logging.
 */
package com.baidu.cloudenterprise.transfer.transmitter.util;

import android.text.TextUtils;

import com.baidu.cloudenterprise.statistics.StatisticsEngine;

public class SpeedReporter {
    private static SpeedReporter instance;
    private static final Object lock = new Object();

    public static SpeedReporter getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two racing callers from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SpeedReporter();
                }
            }
        }
        return instance;
    }

    public void reportSpeed(SpeedInfo info) {
        if (info != null) {
            String host = info.getHost();
            if (!TextUtils.isEmpty(host)) {
                // The record's stats value is logged as the parameter of the host event.
                StatisticsEngine.getInstance().getStats(StatisticsEngine.StatsType.SPEED).logEventWithParam(host, info.getStatsValue());
            }
        }
    }

    public void reportError(ErrorInfo info) {
        if (info != null) {
            String host = info.getHost();
            if (!TextUtils.isEmpty(host)) {
                StatisticsEngine.getInstance().getStats(StatisticsEngine.StatsType.SPEED).logEventWithParam(host, info.getStatsValue());
            }
        }
    }
}
