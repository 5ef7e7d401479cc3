/*
 * Computes the count the ended state reports; negatives count as not yet computed.
 */
package com.baidu.cloudenterprise.transfer.probationary.state;

/**
 * 计算加速效果
 *
 */
public interface IEffectCalculator {

    public int calculateEffect();
}
