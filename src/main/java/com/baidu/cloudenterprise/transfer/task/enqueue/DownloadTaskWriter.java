/*
 * Builds download task objects from downloadables and writes, pauses, deletes or updates their
 * rows in a per-account DownloadTaskStorage through the application's ContentResolver. Processors
 * create one writer per run, call createTask first, and then call insertTask or updateTask.
 * removeTask and markCompleted work on existing records by id. insertTask sets the task's id from
 * the new row, so callers read taskId only after it.
 */
package com.baidu.cloudenterprise.transfer.task.enqueue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;
import com.baidu.cloudenterprise.transfer.task.VideoDownloadTask;

import java.util.ArrayList;

/**
 *
 * 文件下载任务构造器，用以生产下载任务
 *
 */
public class DownloadTaskWriter {

    private final String accountId;

    private final String sessionId;

    private final String saveDir;

    /**
     * Created once per writer and keyed by account id; every database call goes through it.
     */
    private final DownloadTaskStorage storage;

    public DownloadTaskWriter(String accountId, String sessionId, String saveDir) {
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.saveDir = saveDir;
        storage = new DownloadTaskStorage(this.accountId);
    }

    /**
     * A positive taskId means the row exists and is paused; otherwise a paused row is inserted
     * with isUpdateINfo passed through. In both cases a two-entry Bundle with remote_url and
     * local_url is broadcast with codes 103 and 110 and the task id.
     */
    public void updateTask(DownloadTask task, boolean isUpdateINfo) {
        if (storage != null) {
            if (task.taskId > 0) {
                storage.pauseTask(BaseApplication.getInstance().getContentResolver(), task);
            } else {
                storage.insertPausedDownloadTask(BaseApplication.getInstance().getContentResolver(), task, isUpdateINfo);
            }
            Bundle bundle = new Bundle(2);
            bundle.putString("remote_url", task.remoteUrl);
            bundle.putString("local_url", task.getLocalPath());
            MessageDispatcher.broadcastMessage(103, task.taskId, 110, bundle);
        }
    }

    /**
     * Returns null only for a null downloadable. Both branches pass the download directory plus
     * MD5 as the file name. State 11 builds a VideoDownloadTask with the local path and a null
     * url. Any other state builds a plain DownloadTask carrying the MD5 and remote url.
     */
    public DownloadTask createTask(IDownloadable downloadable) {
        DownloadTask task = null;
        if (downloadable != null) {
            String fileName = StoragePathConfig.getDownloadDirectory()
                    + downloadable.getMd5();

            if (downloadable.getState() == 11) {
                task = new VideoDownloadTask(fileName, downloadable.getLocalPath(), downloadable.getSize(),
                        downloadable.getCreateTime(), null, accountId, sessionId, saveDir);
            } else {
                task = new DownloadTask(fileName, downloadable.getMd5(), downloadable.getSize(),
                        downloadable.getCreateTime(), downloadable.getUrl(), accountId, sessionId, saveDir);
            }
        }

        return task;
    }

    /**
     * Wraps the single id in a one-element list to use the batch delete, passing false unchanged
     * to deleteTasks.
     */
    public void removeTask(int taskId) {
        if (storage != null) {
            ArrayList<Integer> taskIds = new ArrayList<Integer>(1);
            taskIds.add(taskId);
            storage.deleteTasks(BaseApplication.getInstance().getContentResolver(), false, taskIds);
        }
    }
    /**
     * 将下载任务入库
     */
    public void insertTask(DownloadTask task, boolean autoStart, Processor.OnAddTaskListener listener) {
        // A Wi-Fi-only prompt overrides the caller's flag, so the row is stored without auto
        // start.
        if (listener.showsWifiOnlyPrompt()) {
            autoStart = false;
        }
        Uri uri = storage.insertDownloadTask(BaseApplication.getInstance().getContentResolver(), task,
                autoStart, false);
        String message = "addDownloadFile " + uri;
        // Observers of processingUri are notified only for tasks that were not started.
        if (!autoStart) {
            BaseApplication.getInstance().getContentResolver().notifyChange(DownloadContract.DownloadTasks.processingUri, null, false);
        }
        // The row id is parsed from the last uri segment; for example, a uri ending in /42 sets
        // taskId to 42. A null uri leaves the id unchanged.
        if (uri != null) {
            task.taskId = (int) ContentUris.parseId(uri);
        }
    }

    /**
     * Writes state 100, rate 0 and the current time in milliseconds to the row. Priority is
     * written only when positive: 5 stores priority 5, while 0 or a negative value leaves the
     * stored priority as it was.
     */
    public void markCompleted(TaskRecord task, int priority) {
        ContentValues values = new ContentValues();
        values.put("state", 100);
        values.put("rate", 0);
        values.put("date", System.currentTimeMillis());
        if (priority > 0) {
            values.put("priority", priority);
        }
        storage.updateTaskAt(BaseApplication.getInstance().getContentResolver(), null, task.taskId, values);
    }
}
