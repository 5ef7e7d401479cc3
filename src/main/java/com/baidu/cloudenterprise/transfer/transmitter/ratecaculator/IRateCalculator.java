package com.baidu.cloudenterprise.transfer.transmitter.ratecaculator;

public interface IRateCalculator {

  /**
   * SpeedRateCalculator returns 0 until a one-second window completes.
   */
  public long update(long tickInKB);

  public long estimate(long percent, long totalKBytes);

  public void reset();

  public long getQuota(long size);

  public void stop();
}
