/*
 * Final state after the running timer expires. It reports the transfer count on entry and on
 * query, computing it lazily from the calculator handed over by the running state. start and
 * cancel do nothing; turnOff notifies unusable and resets the holder.
 */
package com.baidu.cloudenterprise.transfer.probationary.state;

import android.os.Bundle;

import com.baidu.cloudenterprise.transfer.probationary.OnProbationaryListener;
import com.baidu.cloudenterprise.transfer.probationary.ProbationaryStateHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 加速结束状态
 * <li>
 *     <ol>不可启动</ol>
 *     <ol>可中断</ol>
 * </li>
 *
 */
public class EndedState extends BaseProbationaryState {
    private Bundle bundle;
    /**加速效果,如果小于0未初始化*/
    private int effect;
    private IEffectCalculator calculator;

    public EndedState(ProbationaryStateHolder stateHolder,
                      Collection<OnProbationaryListener> listeners,
                      Bundle data) {
        super(stateHolder, listeners);
        this.bundle = data;
        effect = -1;
    }

    @Override
    public void start() {
        //no-op
    }

    @Override
    public void turnOff() {
        //通知监听器不可用并重置状态机
        if (listeners != null) {
            // A copy is iterated so a listener may change the set from inside onUnusable.
            for (OnProbationaryListener listener : new ArrayList<>(listeners)) {
                listener.onUnusable();
            }
        }
        // After reset the holder has no current state, so manager control calls become no-ops.
        stateHolder.reset();
    }

    @Override
    public void cancel() {
        //no-op
    }

    @Override
    public void notifyListener(OnProbationaryListener listener) {
        notifyEnd(listener);
    }

    @Override
    public void onEnter() {
        if (listeners != null) {
            for (OnProbationaryListener listener : listeners) {
                notifyEnd(listener);
            }
        }
    }

    private void notifyEnd(OnProbationaryListener listener) {
        // The calculator runs until it yields a non-negative value, which is then cached; while it
        // is null or returns a negative, listeners receive 0, e.g. -1 becomes 0.
        if (calculator != null && effect < 0) {
            effect = calculator.calculateEffect();
        }
        //效果未计算出时按0传递
        listener.onEnd(bundle, Math.max(effect, 0));
    }

    void setCalculator(IEffectCalculator iEffectCalculator){
        calculator = iEffectCalculator;
    }
}
