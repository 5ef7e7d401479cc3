/*
 * Describes how preview downloads are stored and rebuilt from the account's preview scheduler
 * table. Each row read with getProjection's columns becomes a DownloadTask in fast mode, sharing
 * the caller's rate limiter. On later reads bindTask refreshes only the changing fields of an
 * existing task. Rows come back ordered by getOrderBy, and preview tasks report as neither
 * resumable nor batchable, unlike UploadTask.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.cloudenterprise.transfer.storage.db.preview.DeletedTasksUris;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;

public class PreviewTask extends TaskStorageSpec {
    public PreviewTask(ContentResolver contentResolver, String accountId, String appId, String appKey) {
        super(contentResolver, accountId, appId, appKey);
    }

    @Override
    public String[] getProjection() {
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
                "priority",
                "file_md5",
                "owner_uk"};
    }

    @Override
    public Uri getContentUri() {
        return PreviewUris.buildSchedulerUri(accountId);
    }

    @Override
    public Uri getSecondaryUri() {
        return DeletedTasksUris.buildUri(accountId);
    }

    @Override
    public int getTaskType() {
        return -1;
    }

    @Override
    public TaskRecord createTask(Context context, Cursor cursor, IRateLimiter rateLimiter) {
        // The rate limiter from the scheduler goes straight into the DownloadTask; the Context
        // argument is not used.
        DownloadTask downloadTask = new DownloadTask(cursor, rateLimiter, accountId, appId, appKey);
        downloadTask.setFastMode(true);
        return downloadTask;
    }


    @Override
    public void bindTask(TaskRecord task, Cursor cursor) {
        // Only state and offset are copied, so all other task fields keep the values read when
        // createTask ran; both columns must be in getProjection or getColumnIndex returns -1.
        task.state = cursor.getInt(cursor.getColumnIndex("state"));
        task.offsetSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
    }

    @Override
    public String getOrderBy() {
        // Highest priority comes first; among priority-1 rows the newest date wins, while other
        // priorities all sort on 0 so their date order is left open. Example: (priority 1, date
        // 5), (1, 9), (0, 7) come back as (1,9), (1,5), (0,7).
        return "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC";
    }

    @Override
    public boolean isResumable() {
        return false;
    }

    @Override
    public boolean isBatchable() {
        return false;
    }
}
