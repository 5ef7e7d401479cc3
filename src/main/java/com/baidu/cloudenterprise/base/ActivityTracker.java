/*
 * Counts started activities so work runs only at the edges: the acquire that lifts the count from
 * zero reports front-desk activation and requests a notice list, and the release that drops it
 * from one flushes all pending statistics. Each acquire must be matched by one release.
 */
package com.baidu.cloudenterprise.base;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.message.api.NoticeTasks;
import com.baidu.cloudenterprise.statistics.StatisticsEngine;
import com.baidu.cloudenterprise.statistics.activation.ActivationTrigger;

/**
 * 使用引用计数跟踪Activity的启动与停止，第一个Activity启动时和最后一个Activity停止时进行云端通信
 */
class ActivityTracker {
    /**
     * Number of acquire calls not yet matched by release; zero means nothing is started.
     */
    private int startCount = 0;

    void acquire() {
        if (startCount == 0) {
            startStatistics();
        }

        ++startCount;
    }

    void release() {
        // Checked before the decrement, so a count of 1 here means this is the last release.
        if (startCount == 1) {
            stopStatistics();
        }

        --startCount;
    }

    private void stopStatistics() {
        StatisticsEngine.getInstance().flushAll();
    }

    private void startStatistics() {
        ActivationTrigger.activateFrontdesk();
        NoticeTasks.listNotices(new ApiParams(BaseApplication.getContext(), null), 
                0, 0, 30); 
    }
}
