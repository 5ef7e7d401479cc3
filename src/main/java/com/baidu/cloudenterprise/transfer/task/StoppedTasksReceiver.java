package com.baidu.cloudenterprise.transfer.task;

import android.os.Bundle;
import android.os.Handler;

import java.util.Map;

/**
 * Puts the tasks a {@link FetchAndDispatchTask} paused back in the queue once its batch is
 * enqueued.
 */
class StoppedTasksReceiver extends TaskResultReceiver {

    final FetchAndDispatchTask owner;

    /**
     * remote_url to task id of the paused tasks to put back.
     */
    final Map<String, Integer> stoppedTasks;

    StoppedTasksReceiver(FetchAndDispatchTask owner, Handler handler, Map<String, Integer> stoppedTasks) {
        super(handler);
        this.owner = owner;
        this.stoppedTasks = stoppedTasks;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == RESULT_SUCCESS) {
            owner.manager.requeueTasks(stoppedTasks.values());
        }
    }
}
