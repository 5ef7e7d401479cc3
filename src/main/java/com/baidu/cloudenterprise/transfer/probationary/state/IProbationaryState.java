/*
 * Every state implements these operations: the handler calls start, turnOff and cancel, queries
 * call notifyListener, and the holder calls onEnter on each switch.
 */
package com.baidu.cloudenterprise.transfer.probationary.state;

import com.baidu.cloudenterprise.transfer.probationary.OnProbationaryListener;

/**
 * 加速状态机
 * <li>
 *     <ol>开始进入不可用状态机</ol>
 * </li>
 *
 */
public interface IProbationaryState {
    void start();

    void notifyListener(OnProbationaryListener listener);

    /**
     * 通知当前状态提前结束
     */
    void turnOff();

    /**
     * 撤销本次加速
     */
    void cancel();

    /**
     * 进入
     */
    void onEnter();
}
