/*
 * Holds a per-thread Integer that starts at 1 through createDefault, which subclasses can
 * override, alongside a shared RateLimiter reference.
 */
package com.baidu.cloudenterprise.transfer.task;

class ConcurrencyCounter extends ThreadLocal<Integer> {
    final RateLimiter mLimiter;

    ConcurrencyCounter(RateLimiter limiter) {
        mLimiter = limiter;
    }

    @Override
    protected Integer initialValue() {
        return this.createDefault();
    }

    protected Integer createDefault() {
        return 1;
    }
}
