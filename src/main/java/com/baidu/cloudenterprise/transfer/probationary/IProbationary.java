/*
 * Declares the operations of the acceleration trial state machine: starting it, allowing it with
 * an effect calculator, early turn-off and cancellation. It also covers the qualification query
 * and listener registration, and reports the current state to one listener on demand.
 */
package com.baidu.cloudenterprise.transfer.probationary;

import android.os.ResultReceiver;

import com.baidu.cloudenterprise.transfer.probationary.state.IEffectCalculator;

/**
 * 加速状态机接口
 *
 */
public interface IProbationary {
    void begin();

    void queryProbationary(ResultReceiver receiver);

    void addListener(OnProbationaryListener listener);

    void allow(IEffectCalculator iEffectCalculator);

    /**
     * 通知加速状态机提前结束
     */
    void turnOff();
    void removeListener(OnProbationaryListener listener);

    /**
     * 撤销本次加速
     */
    void cancel();

    /**
     * 通知指定监听器当前加速状态
     * @param listener 监听器
     */
    void queryState(OnProbationaryListener listener);
}
