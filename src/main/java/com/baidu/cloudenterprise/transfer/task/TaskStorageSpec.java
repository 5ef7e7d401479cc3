package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;

/**
 * Tells a {@link TaskStore} where one kind of task is stored and how its rows become tasks.
 * accountId, appId and appKey are the account values the providers and the API take (user name,
 * stoken, company id).
 */
public abstract class TaskStorageSpec {

    protected final ContentResolver contentResolver;

    protected final String accountId;

    protected final String appId;

    protected final String appKey;

    public TaskStorageSpec(ContentResolver contentResolver, String accountId, String appId, String appKey) {
        this.contentResolver = contentResolver;
        this.accountId = accountId;
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * Columns read for each task row.
     */
    public abstract String[] getProjection();

    /**
     * Where the task rows are read and their state is written.
     */
    public abstract Uri getContentUri();

    /**
     * The log of deleted tasks, or null when the table has none.
     */
    public abstract Uri getSecondaryUri();

    /**
     * 0 for uploads, 1 for downloads, -1 for tasks shown in no notification.
     */
    public abstract int getTaskType();

    public abstract TaskRecord createTask(Context context, Cursor cursor, IRateLimiter rateLimiter);

    /**
     * Refreshes a running task from its row.
     */
    public abstract void bindTask(TaskRecord task, Cursor cursor);

    public abstract String getOrderBy();

    /**
     * Whether a task found running when the scheduler starts goes on where it stopped; otherwise
     * it starts again from the beginning.
     */
    public abstract boolean isResumable();

    public abstract boolean isBatchable();
}
