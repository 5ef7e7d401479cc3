/*
 * Waiting state entered from unusable once the pre-begin texts exist, showing those texts to
 * listeners on entry and on query. start moves to the running state and carries the calculator
 * along, cancel returns to unusable, and turnOff notifies unusable and clears the holder.
 */
package com.baidu.cloudenterprise.transfer.probationary.state;

import android.os.Bundle;

import com.baidu.cloudenterprise.transfer.probationary.OnProbationaryListener;
import com.baidu.cloudenterprise.transfer.probationary.ProbationaryStateHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 加速开始前的状态
 * <li>
 *     <ol>启动后进入加速中状态</ol>
 *     <ol>撤销后回到不可用状态</ol>
 * </li>
 *
 */
public class PreBeginState extends BaseProbationaryState {
    private final Bundle bundle;
    private IEffectCalculator calculator;

    public PreBeginState(ProbationaryStateHolder stateHolder, Collection<OnProbationaryListener> listeners, Bundle bundle) {
        super(stateHolder, listeners);
        this.bundle = bundle;
    }

    @Override
    public void start() {
        // With no running state, because the query had no running section, start does nothing and
        // the machine stays here.
        IProbationaryState runningState = stateHolder.getRunningState();
        if(runningState != null){
            if(runningState instanceof RunningState){
                ((RunningState)runningState).setCalculator(calculator);
            }

            stateHolder.setCurrentState(runningState);
        }
    }

    @Override
    public void turnOff() {
        //通知监听器不可用并重置状态机
        if (listeners != null) {
            for (OnProbationaryListener listener : listeners) {
                listener.onUnusable();
            }
        }
        stateHolder.reset();
    }

    @Override
    public void cancel() {
        // The unusable state is null only after reset; then cancel leaves the current state
        // unchanged.
        IProbationaryState unusableState = stateHolder.getUnusableState();
        if(unusableState != null){
            stateHolder.setCurrentState(unusableState);
        }
    }

    @Override
    public void notifyListener(OnProbationaryListener listener) {
        listener.onPreBegin(bundle);
    }

    @Override
    public void onEnter() {
        if (listeners != null) {
            // A copy is iterated so a listener may add or remove listeners from its callback.
            for (OnProbationaryListener listener : new ArrayList<>(listeners)) {
                listener.onPreBegin(bundle);
            }
        }
    }

    public void setCalculator(IEffectCalculator iEffectCalculator){
        calculator = iEffectCalculator;
    }
}
