/*
 * Rate-limiting contract: acquire returns one of three States for a tick total, and setRate
 * changes the rate.
 */
package com.baidu.cloudenterprise.transfer.transmitter.ratelimiter;

public interface IRateLimiter {

  public static enum State {
    UNLIMITED,
    LIMITED,
    LIMITED_READ,
  }

  public State acquire(long tickTotal);

  public void setRate(long rate);
}
