package com.baidu.cloudenterprise.transfer.task;

import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Told when an enqueue batch has ended: {@link #RESULT_SUCCESS} or {@link #RESULT_FAILURE}
 * arrives in onReceiveResult on the handler's thread.
 */
public abstract class TaskResultReceiver extends ResultReceiver {

    public static final int RESULT_SUCCESS = 1;

    public static final int RESULT_FAILURE = 2;

    public TaskResultReceiver(Handler handler) {
        super(handler);
    }

    public void notifySuccess() {
        send(RESULT_SUCCESS, null);
    }

    public void notifyFailure() {
        send(RESULT_FAILURE, null);
    }
}
