/*
 * Re-enqueues the download behind an existing task record, and only when a file named by the
 * item's MD5 already exists in the download directory. process() builds a DownloadTaskWriter from
 * the stored account, session and save directory. It deletes the old record by its id, creates a
 * fresh task from the downloadable, applies the priority and inserts it through the inherited
 * add-task listener. The process listener, when set, gets the new task id, which insertTask writes
 * back after the row is stored.
 */
package com.baidu.cloudenterprise.transfer.task.enqueue;

import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

public class AddDownloadProcessor extends Processor {
    private IDownloadable downloadable;

    private TaskRecord task;

    private final boolean autoStart;

    private final String accountId;

    private final String sessionId;

    private final String saveDir;

    private final int priority;

    public AddDownloadProcessor(IDownloadable downloadable, TaskRecord task, boolean autoStart, String accountId, String sessionId, String saveDir, int priority) {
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
        // No separator is added between the directory and the MD5, so any separator has to come
        // from getDownloadDirectory().
        String fileName = StoragePathConfig.getDownloadDirectory()
                + downloadable.getMd5();
        if (FileNameUtil.isFileExist(fileName)) {
            DownloadTaskWriter worker = new DownloadTaskWriter(accountId, sessionId, saveDir);
            // The old row is deleted before the new one is built, so the two never coexist. If
            // createTask returns null (a null downloadable), the old record is already gone and
            // nothing replaces it.
            worker.removeTask(task.taskId);
            DownloadTask downloadTask = worker.createTask(downloadable);
            if (downloadTask != null) {
                downloadTask.setPriority(priority);
                // insertTask turns autoStart off when the listener shows a Wi-Fi-only prompt, and
                // sets downloadTask.taskId from the inserted row's uri.
                worker.insertTask(downloadTask, autoStart, addTaskListener);
                if (processListener != null) {
                    processListener.onProcess(downloadTask.taskId);
                }
            }
        }
    }
}
