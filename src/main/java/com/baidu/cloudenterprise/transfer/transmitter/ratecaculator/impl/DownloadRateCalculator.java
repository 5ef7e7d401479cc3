package com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.impl;

import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.IRateCalculator;

/**
 * Download speed over a window the caller measures: bytes are summed until {@link #reset()}, and
 * the rate is that sum over the window's length (bytes per second).
 */
public class DownloadRateCalculator implements IRateCalculator {

    private long windowBytes;

    private long windowStart = -1L;

    /**
     * Adds the bytes and returns the rate over the window so far (ms long).
     */
    @Override
    public synchronized long calculateRate(long bytes, long ms) {
        windowBytes += bytes;
        return getAverageRate(ms);
    }

    /**
     * The rate of the bytes summed so far over a window of ms.
     */
    @Override
    public synchronized long getAverageRate(long ms) {
        return ms > 0 ? windowBytes * 1000L / ms : 0L;
    }

    /**
     * Adds the bytes and returns the rate since the first bytes of the window.
     */
    @Override
    public synchronized long update(long bytes) {
        final long now = System.currentTimeMillis();
        if (windowStart < 0) {
            windowStart = now;
        }
        return calculateRate(bytes, now - windowStart);
    }

    @Override
    public long estimate(long percent, long totalKBytes) {
        return 0;
    }

    @Override
    public synchronized void reset() {
        windowBytes = 0L;
        windowStart = -1L;
    }

    @Override
    public long getQuota(long size) {
        return 0;
    }

    @Override
    public void stop() {
    }
}
