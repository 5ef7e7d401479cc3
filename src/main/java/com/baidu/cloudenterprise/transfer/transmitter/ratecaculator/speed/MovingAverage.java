/*
 * Keeps the last maxSamples values in a CircularQueue and returns their mean after each addition,
 * so older samples drop out as new ones arrive.
 */
package com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.speed;

/**
 * 使用循环队列计算滑动平均数.
 */
public class MovingAverage {
  private CircularQueue<Long> samples;

  public MovingAverage(int maxSamples) {
    samples = new CircularQueue<Long>(maxSamples);
  }

  /**
   * 添加一个样本，并返回计算之后的平均值.
   * <p/>
   * 使用synchronized防止多个线程同时计算.
   *
   * @return 中间平均速度
   */
  public long addSample(long sample) {
    synchronized (this) {
      long sum = 0;
      samples.add(sample);
      // Example: samples 100, 200, 300 give 600 / 3 = 200.
      for (long ss : samples) {
        sum += ss;
      }

      int size = samples.size();
      return size == 0 ? sample : sum / size;
    }
  }

  /**
   * 清除历史计算的平均值.
   */
  public void clear() {
    synchronized (this) {
      samples.clear();
    }
  }
}
