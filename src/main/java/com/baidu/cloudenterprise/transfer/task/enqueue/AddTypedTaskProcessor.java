/*
 * Builds and inserts a new download task without touching any existing record. When the
 * downloadable's state is 11, it also sets the video task's transmitter type and file info.
 * process() creates a DownloadTaskWriter per run, creates the task, sets the priority and inserts
 * it through the inherited add-task listener. The process listener gets the id written back by
 * insertTask.
 */
package com.baidu.cloudenterprise.transfer.task.enqueue;

import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.VideoDownloadTask;

public class AddTypedTaskProcessor extends Processor {

    private IDownloadable downloadable;
    private final boolean autoStart;
    private final int priority;
    private final String accountId;
    private final String sessionId;
    private final String saveDir;

    public AddTypedTaskProcessor(IDownloadable downloadable,
            boolean autoStart, String accountId, String sessionId, String saveDir, int priority) {
        this.downloadable = downloadable;
        this.autoStart = autoStart;
        this.priority = priority;
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.saveDir = saveDir;
    }

    @Override
    public void process() {
        DownloadTaskWriter worker = new DownloadTaskWriter(accountId, sessionId, saveDir);
        DownloadTask downloadTask = worker.createTask(downloadable);
        if (downloadTask != null) {
            // createTask uses the same state test to build a VideoDownloadTask, which is what
            // makes the cast below valid.
            if (downloadable.getState() == 11) {
                downloadTask.setTransmitterType("1");
                ((VideoDownloadTask) downloadTask).setFileInfo(downloadable.getLocalPath(),
                        downloadable.getCreateTime(), downloadable.getMd5());
            }
            downloadTask.setPriority(priority);
            // The listener may turn autoStart off. The task's id is taken from the inserted row's
            // uri.
            worker.insertTask(downloadTask, autoStart, addTaskListener);
            if (processListener != null) {
                processListener.onProcess(downloadTask.taskId);
            }
        }
    }
}
