/*
 * Base for the concrete states, keeping the holder used to switch states and the listener
 * collection each state notifies.
 */
package com.baidu.cloudenterprise.transfer.probationary.state;

import com.baidu.cloudenterprise.transfer.probationary.OnProbationaryListener;
import com.baidu.cloudenterprise.transfer.probationary.ProbationaryStateHolder;

import java.util.Collection;

/**
 * 加速状态基类
 *
 */
public abstract class BaseProbationaryState implements IProbationaryState {
    protected final ProbationaryStateHolder stateHolder;
    protected final Collection<OnProbationaryListener> listeners;

    /**
     * Both are kept by reference, so listeners added after construction are still notified.
     */
    protected BaseProbationaryState(ProbationaryStateHolder stateHolder, Collection<OnProbationaryListener> listeners){
        this.stateHolder = stateHolder;
        this.listeners = listeners;
    }
}
