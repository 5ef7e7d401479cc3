/*
 * Initial state, and the state that running's turnOff and pre-begin's cancel return to. On entry
 * and on query it tells listeners the feature is unusable. It stores the calculator given through
 * allow and passes it to the pre-begin state when start moves there, while turnOff and cancel are
 * ignored.
 */
package com.baidu.cloudenterprise.transfer.probationary.state;

import com.baidu.cloudenterprise.transfer.probationary.OnProbationaryListener;
import com.baidu.cloudenterprise.transfer.probationary.ProbationaryStateHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 不可用状态(初始状态)
 * <li>
 *     <ol>启动后进入加速开始前的状态</ol>
 * </li>
 *
 */
public class UnusableState extends BaseProbationaryState {
    private IEffectCalculator calculator;

    public UnusableState(ProbationaryStateHolder stateHolder, Collection<OnProbationaryListener> listeners) {
        super(stateHolder, listeners);
    }

    @Override
    public void onEnter() {
        if (listeners != null) {
            // A copy is iterated so callbacks can change the listener set without disturbing this
            // loop.
            for(OnProbationaryListener listener : new ArrayList<>(listeners)){
                listener.onUnusable();
            }
        }
    }

    @Override
    public void start() {
        // Moves to pre-begin only once queryProbationary has built it; until then start does
        // nothing. The calculator set through allow is passed along.
        IProbationaryState preBeginState = stateHolder.getPreBeginState();
        if(preBeginState != null){
            if(preBeginState instanceof PreBeginState){
                ((PreBeginState) preBeginState).setCalculator(calculator);
            }

            stateHolder.setCurrentState(preBeginState);
        }
    }

    @Override
    public void turnOff() {
        //no-op
    }

    @Override
    public void cancel() {
        //no-op
    }

    @Override
    public void notifyListener(OnProbationaryListener listener) {
        listener.onUnusable();
    }

    public void setCalculator(IEffectCalculator iEffectCalculator){
        calculator = iEffectCalculator;
    }
}
