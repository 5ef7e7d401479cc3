/*
 * Builds one processor per picked file; when run, each processor stores an upload task row through
 * UploadTaskStorage and reports the row's id to its process listener. All processors made by one
 * instance read its account fields and share the batch id taken when it was built. The add-task
 * listener is set on each processor before it is returned, because process() asks it whether the
 * Wi-Fi-only prompt is showing.
 */
package com.baidu.cloudenterprise.transfer.task.process.upload;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.storage.UploadTaskStorage;
import com.baidu.cloudenterprise.transfer.task.IUploadProcessorFactory;
import com.baidu.cloudenterprise.transfer.task.TaskFileInfo;
import com.baidu.cloudenterprise.transfer.task.UploadSessionTask;

import java.io.File;

/**
 * Enqueues the uploads of one pick of files for the account (user name, stoken, company id). The
 * files of one pick share a batch, its time in milliseconds.
 */
public class UploadTaskArgs implements IUploadProcessorFactory {

    private final String userName;

    private final String stoken;

    private final String companyId;

    private final Processor.OnAddTaskListener addTaskListener;

    private final long batchId;

    public UploadTaskArgs(String userName, String stoken, String companyId,
            Processor.OnAddTaskListener addTaskListener) {
        this.userName = userName;
        this.stoken = stoken;
        this.companyId = companyId;
        this.addTaskListener = addTaskListener;
        // Taken once, so every file enqueued through this instance shares the batch; a new
        // instance for the next pick gives a new batch id.
        this.batchId = System.currentTimeMillis();
    }

    @Override
    public Processor createUploadProcessor(String localPath, String remotePath, long ownerUk, TaskFileInfo info,
            boolean notify) {
        // The processor keeps this instance to read the user name, stoken, company id and batch id
        // when it runs.
        Processor processor = new UploadProcessor(this, localPath, remotePath, ownerUk, info, notify);
        processor.setOnAddTaskListener(addTaskListener);
        return processor;
    }

    /**
     * Stores one upload task: as already done when the cloud holds a file of the same size and
     * modification time at the target, else as waiting. While the Wi-Fi-only prompt is shown the
     * waiting task is stored without telling the scheduler.
     */
    private static class UploadProcessor extends Processor {
        final UploadTaskArgs args;
        final String localPath;
        final String remotePath;
        final long ownerUk;
        final TaskFileInfo info;
        final boolean notify;

        UploadProcessor(UploadTaskArgs args, String localPath, String remotePath, long ownerUk, TaskFileInfo info,
                boolean notify) {
            this.args = args;
            this.localPath = localPath;
            this.remotePath = remotePath;
            this.ownerUk = ownerUk;
            this.info = info;
            this.notify = notify;
        }

        @Override
        public void process() {
            final File file = new File(localPath);
            // The size comes from File.length(), which is 0 when the local file does not exist.
            UploadSessionTask task = new UploadSessionTask(BaseApplication.getInstance(), localPath, remotePath,
                    file.length(), args.userName, args.stoken, args.companyId, args.batchId);
            task.ownerUk = ownerUk;
            final ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
            final UploadTaskStorage storage = new UploadTaskStorage(args.userName);
            Uri uri;
            // The file's modification time is compared in whole seconds: a lastModified of 5123 ms
            // becomes 5 and matches an offset of 5. A null info always takes the waiting branch.
            if (info != null && info.size == file.length() && info.offset == file.lastModified() / 1000) {
                uri = storage.insertPausedUploadTask(resolver, task, notify);
            } else {
                boolean notifyScheduler = notify;
                // The listener checked here is the one set on this processor by
                // createUploadProcessor.
                if (addTaskListener != null && addTaskListener.showsWifiOnlyPrompt()) {
                    notifyScheduler = false;
                }
                uri = storage.insertUploadTask(resolver, task, notifyScheduler);
            }
            // When no row was inserted the task keeps the id it was constructed with, and that id
            // is still passed to the listener below.
            if (uri != null) {
                // ContentUris.parseId reads the last path segment of the row uri; the long is
                // narrowed to an int.
                task.taskId = (int) ContentUris.parseId(uri);
            }
            if (processListener != null) {
                processListener.onProcess(task.taskId);
            }
        }
    }
}
