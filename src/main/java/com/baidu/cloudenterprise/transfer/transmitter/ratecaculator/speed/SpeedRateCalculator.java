package com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.speed;

import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.IRateCalculator;

public class SpeedRateCalculator implements IRateCalculator {
  private long totalBytes = 0;
  private long windowStart = -1;
  private MovingAverage averager = new MovingAverage(10); // 10 samples

  @Override
  public long update(long size) {

    long curr = System.currentTimeMillis();
    long currentRate = 0;
    totalBytes = totalBytes + size;

    // The first call only opens the window and returns 0. Later calls also return 0 until 1000 ms
    // have passed.
    if (windowStart == -1) {
      windowStart = curr;
    } else {
      long duration = curr - windowStart;
      if (duration >= 1000) {
        // Scaled to a per-second rate over the real duration, e.g. 2500 over 1250 ms gives 2000.
        // The result is then averaged over the last 10 windows.
        currentRate = smoothRate(1000 * totalBytes / duration);
        totalBytes = 0;
        windowStart = curr;
      }
    }
    return currentRate;
  }

  /**
   * Adds these bytes and returns the rate of the bytes counted since the window opened over ms,
   * smoothed like the rates of update.
   */
  @Override
  public long calculateRate(long size, long ms) {
    totalBytes = totalBytes + size;
    return ms > 0 ? smoothRate(1000 * totalBytes / ms) : 0;
  }

  /**
   * The rate of the bytes counted since the current one-second window opened, over ms.
   */
  @Override
  public long getAverageRate(long ms) {
    return ms > 0 ? 1000 * totalBytes / ms : 0;
  }

  @Override
  public void reset() {
    totalBytes = 0;
    windowStart = -1;
    averager.clear();
  }

  private long smoothRate(long nextRate) {
    return averager.addSample(nextRate);
  }

  @Override
  public long getQuota(long currentSpeed) {
    return 0;
  }

  @Override
  public long estimate(long percent, long totalKBytes) {
    return 0;
  }

  @Override
  public void stop() {

  }
}
