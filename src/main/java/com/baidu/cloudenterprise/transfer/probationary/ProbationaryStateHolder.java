/*
 * Holds the four state objects and the current one, and every method takes the holder's monitor.
 * The unusable state is created in the constructor and entered at once. The other three are built
 * by the manager from query data, at most once each until reset. States move the machine by
 * calling setCurrentState, which runs the new state's onEnter while the lock is still held.
 */
package com.baidu.cloudenterprise.transfer.probationary;

import android.os.Bundle;

import com.baidu.cloudenterprise.transfer.probationary.state.EndedState;
import com.baidu.cloudenterprise.transfer.probationary.state.IProbationaryState;
import com.baidu.cloudenterprise.transfer.probationary.state.PreBeginState;
import com.baidu.cloudenterprise.transfer.probationary.state.RunningState;
import com.baidu.cloudenterprise.transfer.probationary.state.UnusableState;

import java.util.Collection;

public class ProbationaryStateHolder {

    private IProbationaryState preBeginState;
    private IProbationaryState runningState;
    private IProbationaryState endedState;
    private UnusableState unusableState;

    private IProbationaryState currentState;

    /**
     * The onEnter here tells any listeners already in the set that the feature is unusable.
     */
    public ProbationaryStateHolder(Collection<OnProbationaryListener> listeners){
        //默认为不可用状态机
        setCurrentState(unusableState = new UnusableState(this, listeners));
    }

    public synchronized IProbationaryState getCurrentState(){
        return currentState;
    }

    /**
     * nextState must not be null, because onEnter is called on it.
     */
    public synchronized void setCurrentState(IProbationaryState nextState) {
        this.currentState = nextState;
        //切换后通知新状态已进入
        currentState.onEnter();
    }

    /**
     * Clears every state, the current one included, so later control calls do nothing and queries
     * report unusable, while the create methods may build fresh states; no onEnter or listener
     * callback runs here.
     */
    public synchronized void reset(){
        currentState = null;
        unusableState = null;
        preBeginState = null;
        runningState = null;
        endedState = null;
    }

    /**
     * Ignored when a pre-begin state already exists; the running and ended creators follow the
     * same rule.
     */
    synchronized void createPreBeginState(Collection<OnProbationaryListener> listeners, Bundle data){
        if(preBeginState == null){
            preBeginState = new PreBeginState(this, listeners, data);
        }
    }

    synchronized void createRunningState(Collection<OnProbationaryListener> listeners, Bundle data){
        if(runningState == null){
            runningState = new RunningState(this, listeners, data);
        }
    }

    synchronized void createEndedState(Collection<OnProbationaryListener> listeners, Bundle data){
        if(endedState == null){
            endedState = new EndedState(this, listeners, data);
        }
    }

    public synchronized IProbationaryState getPreBeginState(){
        return preBeginState;
    }

    public synchronized IProbationaryState getRunningState(){
        return runningState;
    }

    public synchronized IProbationaryState getEndedState(){
        return endedState;
    }

    public synchronized IProbationaryState getUnusableState(){
        return unusableState;
    }

}
