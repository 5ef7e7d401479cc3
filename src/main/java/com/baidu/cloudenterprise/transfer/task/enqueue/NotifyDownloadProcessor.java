/*
 * Wakes observers of the download scheduler uri for an existing task, hands its id to the process
 * listener and broadcasts its urls. A null task does nothing. The broadcast bundle and codes match
 * those sent by DownloadTaskWriter.updateTask.
 */
package com.baidu.cloudenterprise.transfer.task.enqueue;

import android.os.Bundle;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;

/**
 * Notifies observers of the download tasks and broadcasts the task's urls.
 */
public class NotifyDownloadProcessor extends Processor {
    private final String accountId;
    private TaskRecord task;
    private final int priority;

    public NotifyDownloadProcessor(String accountId, TaskRecord task, int priority) {
        this.accountId = accountId;
        this.task = task;
        this.priority = priority;
    }

    @Override
    public void process() {
        if (task != null) {
            // Notifies schedulerUri, whereas insertTask notifies processingUri for tasks it does
            // not start.
            BaseApplication.getInstance().getContentResolver().notifyChange(DownloadContract.DownloadTasks.schedulerUri, null, false);
            if (processListener != null) {
                processListener.onProcess(task.taskId);
            }
            // A two-entry Bundle, with keys remote_url and local_url, is sent with codes 103 and
            // 110 and the task id.
            Bundle bundle = new Bundle(2);
            bundle.putString("remote_url", task.remoteUrl);
            bundle.putString("local_url", task.getLocalPath());
            MessageDispatcher.broadcastMessage(103, task.taskId,
                    110, bundle);
        }
    }
}
