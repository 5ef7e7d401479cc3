package com.baidu.cloudenterprise.widget;

import android.os.SystemClock;

/**
 * Tells a click that follows the previous accepted one too closely, so double taps act once.
 */
public class ClickThrottle {
    /**
     * Clicks closer together than this, in milliseconds, count as one.
     */
    private static final long MIN_CLICK_INTERVAL = 500L;

    private long mLastClickTime;

    /**
     * Returns true for a click within MIN_CLICK_INTERVAL of the last accepted one. Only accepted
     * clicks move the reference time.
     */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }
}
