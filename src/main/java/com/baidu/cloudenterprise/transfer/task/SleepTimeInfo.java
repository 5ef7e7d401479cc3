/*
 * Tracks one bounded rate-limiter sleep. Callers add each slept chunk through checkState, which
 * says whether limiting is over, and ask getRemainingSleep for the next chunk.
 */
package com.baidu.cloudenterprise.transfer.task;

import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;

class SleepTimeInfo {
    final RateLimiter limiter;
    private final long mTotalSleepTime;
    private long mSleptTime;
    private long lastReadTime;

    SleepTimeInfo(RateLimiter limiter, long totalTime) {
        this.limiter = limiter;
        this.mTotalSleepTime = totalTime;
        this.mSleptTime = 0L;
        this.lastReadTime = 0L;
    }

    @Override
    public String toString() {
        return "SleepTimeInfo{mSleptTime=" + this.mSleptTime + ", mTotalSleepTime=" + this.mTotalSleepTime + '}';
    }

    /**
     * Only the length of this one step is compared with lastReadTime, not the running total.
     * Example: total 1000, steps of 600 give LIMITED, then 1200 >= 1000 gives UNLIMITED.
     */
    IRateLimiter.State checkState(long curSleepTime) {
        this.mSleptTime += curSleepTime;
        IRateLimiter.State state;
        if (this.mSleptTime >= this.mTotalSleepTime) {
            state = IRateLimiter.State.UNLIMITED;
        } else if (curSleepTime - this.lastReadTime >= 7000L) {
            this.lastReadTime = curSleepTime;
            state = IRateLimiter.State.LIMITED_READ;
        } else {
            state = IRateLimiter.State.LIMITED;
        }

        return state;
    }

    long getRemainingSleep() {
        // The chunk is capped at 600, so 1000 total and 600 slept gives 400. After overshoot the
        // result goes negative.
        return Math.min(this.mTotalSleepTime - this.mSleptTime, 600L);
    }
}
