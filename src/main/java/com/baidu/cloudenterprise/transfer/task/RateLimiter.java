package com.baidu.cloudenterprise.transfer.task;

import android.os.SystemClock;

import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;

/**
 * Holds the downloads of one scheduler to a rate (bytes per second; 0 means no limit) shared by
 * the threads reading at the same time. A thread that reports a rate above its share sleeps, in
 * slices of at most 600 ms, until its average over the last half second is back within it.
 */
public class RateLimiter implements IRateLimiter {

    /**
     * Length of the reading window the transmitters report a rate for.
     */
    private static final long WINDOW_MILLIS = 500L;

    private volatile long rate;

    /**
     * How many threads are currently being held back.
     */
    private int limitedThreads;

    /**
     * The number of threads the calling thread shares the rate with: 1 until it is held back,
     * then the held-back threads counted when it was.
     */
    private final ConcurrencyCounter concurrency = new ConcurrencyCounter(this);

    /**
     * The sleep a held-back thread still owes.
     */
    private final ThreadLocal<SleepTimeInfo> sleepTime = new ThreadLocal<SleepTimeInfo>();

    @Override
    public void setRate(long rate) {
        this.rate = rate;
    }

    /**
     * Returns UNLIMITED when the reported rate is within the thread's share; otherwise sleeps one
     * slice and returns LIMITED (read nothing yet) or LIMITED_READ (read a byte to keep the
     * connection alive), until the owed sleep has been taken.
     */
    @Override
    public State acquire(long currentRate) {
        final long limit = rate;
        SleepTimeInfo info = sleepTime.get();
        if (info == null) {
            if (limit <= 0 || currentRate <= limit / concurrency.get()) {
                return State.UNLIMITED;
            }
            concurrency.set(enter());
            final long share = Math.max(limit / concurrency.get(), 1L);
            // Sleeping this long brings the average of the window down to the share.
            info = new SleepTimeInfo(this, WINDOW_MILLIS * (currentRate - share) / share);
            sleepTime.set(info);
        }
        final long slice = info.getRemainingSleep();
        if (slice > 0) {
            SystemClock.sleep(slice);
        }
        final State state = info.checkState(Math.max(slice, 0L));
        if (state == State.UNLIMITED) {
            sleepTime.remove();
            concurrency.remove();
            leave();
        }
        return state;
    }

    private synchronized int enter() {
        return ++limitedThreads;
    }

    private synchronized void leave() {
        if (limitedThreads > 0) {
            limitedThreads--;
        }
    }
}
