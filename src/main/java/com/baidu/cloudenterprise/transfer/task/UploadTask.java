/*
 * Describes how upload tasks are stored and rebuilt from the account's upload scheduler table. The
 * projection carries the batch, upload id and sign columns that UploadSessionTask's cursor
 * constructor reads. createTask turns each row into such a task, and bindTask later refreshes just
 * state and offset. Unlike PreviewTask, uploads have no secondary URI and are both resumable and
 * batchable.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;

/**
 * 持久化存储中约定的一个上传任务的基本信息。
 */
public class UploadTask extends TaskStorageSpec {

    /**
     * The second argument goes into the same superclass slot that PreviewTask fills with its
     * accountId, and getContentUri reads it back as accountId.
     */
    public UploadTask(ContentResolver contentResolver, String lifecycleTag, String appId, String appKey) {
        super(contentResolver, lifecycleTag, appId, appKey);
    }

    @Override
    public String[] getProjection() {
        // upload_batch, upload_id and upload_sign are needed by the UploadSessionTask cursor
        // constructor; removing them makes getColumnIndex return -1 there.
        return new String[]{
                "_id",
                "local_url",
                "transmitter_type",
                "state",
                "type",
                "size",
                "offset_size",
                "remote_url",
                "date",
                "upload_batch",
                "priority",
                "need_override",
                "owner_uk",
                "upload_id",
                "upload_sign"
        };
    }

    @Override
    public Uri getContentUri() {
        return UploadTaskContract.UploadTasks.getSchedulerUri(accountId);
    }

    @Override
    public Uri getSecondaryUri() {
        // Returns null, whereas PreviewTask supplies a deleted-tasks URI here.
        return null;
    }

    @Override
    public int getTaskType() {
        return 0;
    }

    @Override
    public TaskRecord createTask(Context context, Cursor cursor, IRateLimiter rateLimiter) {
        // The rate limiter argument is ignored, so upload transmitters carry no limiter from the
        // scheduler.
        return new UploadSessionTask(context, cursor, accountId, appId, appKey);
    }

    @Override
    public void bindTask(TaskRecord task, Cursor cursor) {
        // Only state and offset are refreshed, leaving upload ids and paths as first read.
        final int state = cursor.getInt(cursor.getColumnIndex("state"));
        final long offset = cursor.getLong(cursor.getColumnIndex("offset_size"));
        task.state = state;
        task.offsetSize = offset;
    }

    @Override
    public String getOrderBy() {
        // Uses the same ordering as PreviewTask: descending priority, then newest date within
        // priority 1 only.
        return "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC";
    }

    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public boolean isBatchable() {
        return true;
    }
}
