/*
 * Replaces an existing task record with a freshly built task for the same downloadable. process()
 * deletes the record's row by id, creates the task and applies extra setup when the downloadable's
 * state is 11. It then sets the priority and inserts through the inherited add-task listener,
 * which can disable auto start. The process listener gets the id that insertTask assigns.
 */
package com.baidu.cloudenterprise.transfer.task.enqueue;

import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;
import com.baidu.cloudenterprise.transfer.task.VideoDownloadTask;

public class AddTaskProcessor extends Processor {
    private IDownloadable downloadable;

    private TaskRecord task;

    private final boolean autoStart;

    private final int priority;

    private final String accountId;

    private final String sessionId;

    private final String saveDir;

    public AddTaskProcessor(IDownloadable downloadable, TaskRecord task, boolean autoStart, String accountId, String sessionId, String saveDir, int priority) {
        this.downloadable = downloadable;
        this.task = task;
        this.autoStart = autoStart;
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.saveDir = saveDir;
        this.priority = priority;
    }

    @Override
    public void process() {
        DownloadTaskWriter worker = new DownloadTaskWriter(accountId, sessionId, saveDir);
        // Deletion precedes creation, so a null downloadable leaves the old record removed and
        // nothing inserted.
        worker.removeTask(task.taskId);
        DownloadTask downloadTask = worker.createTask(downloadable);
        if (downloadTask != null) {
            // For state 11, createTask builds a VideoDownloadTask, so the cast holds. The
            // transmitter type becomes "1", and the file info is filled from local path, create
            // time and MD5.
            if (downloadable.getState() == 11) {
                downloadTask.setTransmitterType("1");
                ((VideoDownloadTask) downloadTask).setFileInfo(downloadable.getLocalPath(),
                        downloadable.getCreateTime(), downloadable.getMd5());
            }
            // Priority is set after the type-specific setup and before insertTask persists the
            // task, so the stored row carries it.
            downloadTask.setPriority(priority);
            worker.insertTask(downloadTask, autoStart, addTaskListener);
            if (processListener != null) {
                processListener.onProcess(downloadTask.taskId);
            }
        }
    }
}
