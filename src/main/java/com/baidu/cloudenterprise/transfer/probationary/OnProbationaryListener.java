/*
 * Receives state machine events: pre-begin texts, the remaining running time, the final transfer
 * count, or unavailability.
 */
package com.baidu.cloudenterprise.transfer.probationary;

import android.os.Bundle;

/**
 * 加速状态事件观察者接口
 *
 */
public interface OnProbationaryListener {

    void onPreBegin(Bundle bundle);

    void onRunning(Bundle bundle, long time);

    void onEnd(Bundle bundle, int transferNum);

    void onUnusable();
}
