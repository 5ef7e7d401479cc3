package com.baidu.cloudenterprise.transfer;

/**
 * 运行状态
 */
interface RunningStateListener {

    /**
     * 点击事件
     *
     * @param running 是否在运行
     */
    void onRunningStateClick(boolean running);
}
