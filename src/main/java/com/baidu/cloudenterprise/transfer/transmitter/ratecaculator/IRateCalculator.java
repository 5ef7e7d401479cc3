package com.baidu.cloudenterprise.transfer.transmitter.ratecaculator;

public interface IRateCalculator {

  /**
   * SpeedRateCalculator returns 0 until a one-second window completes.
   */
  public long update(long tickInKB);

  /**
   * Adds bytes read over a window that has lasted ms so far and returns the rate (bytes per
   * second) over it.
   */
  public long calculateRate(long bytes, long ms);

  /**
   * The rate (bytes per second) of the bytes added so far over a window of ms.
   */
  public long getAverageRate(long ms);

  public long estimate(long percent, long totalKBytes);

  public void reset();

  public long getQuota(long size);

  public void stop();
}
