/*
 * Updates a stored task's row through DownloadTaskWriter.markCompleted after handing the task id
 * to the process listener. A null task does nothing.
 */
package com.baidu.cloudenterprise.transfer.task.enqueue;

import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;

/**
 * Resets the stored state, rate and date of an existing task.
 */
public class MarkCompletedProcessor extends Processor {
    private TaskRecord task;

    private final String accountId;

    private final String sessionId;

    private final String saveDir;

    private final int priority;

    public MarkCompletedProcessor(String accountId, String sessionId, String saveDir, TaskRecord task, int priority) {
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.saveDir = saveDir;
        this.task = task;
        this.priority = priority;
    }

    @Override
    public void process() {
        if (task != null) {
            // The listener is called before the row update, so it sees the id while the stored
            // values are still the old ones.
            if (processListener != null) {
                processListener.onProcess(task.taskId);
            }
            // A new writer is built for each call; accountId selects its storage.
            new DownloadTaskWriter(accountId, sessionId, saveDir).markCompleted(task, priority);
        }
    }
}
