/*
 * Stores a new download task through DownloadTaskWriter.updateTask rather than insertTask, with no
 * check on local files and no use of the add-task listener. After the task is written, one added
 * task is reported to FileNameUtil.onTaskAdded and the process listener gets the task id. Nothing
 * is written or reported when createTask returns null.
 */
package com.baidu.cloudenterprise.transfer.task.enqueue;

import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

public class AddTaskAndNotifyProcessor extends Processor {
    private IDownloadable downloadable;

    private final boolean autoStart;

    private final String accountId;

    private final String sessionId;

    private final String saveDir;

    private final int priority;

    public AddTaskAndNotifyProcessor(IDownloadable downloadable, boolean autoStart, String accountId, String sessionId, String saveDir, int priority) {
        this.downloadable = downloadable;
        this.autoStart = autoStart;
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.saveDir = saveDir;
        this.priority = priority;
    }

    @Override
    public void process() {
        DownloadTaskWriter worker = new DownloadTaskWriter(accountId, sessionId, saveDir);
        DownloadTask downloadTask = worker.createTask(downloadable);
        if (downloadTask != null) {
            downloadTask.setPriority(priority);
            // autoStart is passed as updateTask's info-update flag. updateTask pauses an existing
            // row when taskId is positive, otherwise inserts a paused row, and in both cases
            // broadcasts the task's remote and local urls.
            worker.updateTask(downloadTask, autoStart);
            // Runs only after a task was created and written, always with a count of one.
            FileNameUtil.onTaskAdded(1);
            if (processListener != null) {
                processListener.onProcess(downloadTask.taskId);
            }
        }
    }
}
