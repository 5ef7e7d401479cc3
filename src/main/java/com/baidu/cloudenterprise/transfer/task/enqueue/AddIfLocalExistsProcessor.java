/*
 * Adds a new download task for a downloadable, but only when a file named by its MD5 already
 * exists in the download directory. process() builds a DownloadTaskWriter from the stored account,
 * session and save directory. It creates the task, applies the priority and inserts it through the
 * inherited add-task listener. The process listener then gets the stored task id.
 */
package com.baidu.cloudenterprise.transfer.task.enqueue;

import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

public class AddIfLocalExistsProcessor extends Processor {
    private IDownloadable downloadable;

    private final boolean autoStart;

    private final String accountId;

    private final String sessionId;

    private final String saveDir;

    private final int priority;

    public AddIfLocalExistsProcessor(IDownloadable downloadable, boolean autoStart, String accountId, String sessionId, String saveDir, int priority) {
        this.downloadable = downloadable;
        this.autoStart = autoStart;
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.saveDir = saveDir;
        this.priority = priority;
    }

    @Override
    public void process() {
        // The download directory and MD5 are concatenated as they are, with no separator added
        // here.
        String fileName = StoragePathConfig.getDownloadDirectory()
                + downloadable.getMd5();
        if (FileNameUtil.isFileExist(fileName)) {
            DownloadTaskWriter worker = new DownloadTaskWriter(accountId, sessionId, saveDir);
            // Nothing is deleted beforehand, so this path only adds a row.
            DownloadTask downloadTask = worker.createTask(downloadable);
            if (downloadTask != null) {
                downloadTask.setPriority(priority);
                worker.insertTask(downloadTask, autoStart, addTaskListener);
                if (processListener != null) {
                    // The id here is the one insertTask parsed from the inserted uri; if the
                    // insert returned a null uri, the task keeps whatever id it was built with.
                    processListener.onProcess(downloadTask.taskId);
                }
            }
        }
    }
}
