/*
 * Describes the download table to a scheduler: which columns to read, where rows and the
 * deleted-task log live, and their run order. createTask turns each row into a DownloadTask, and
 * for transmitter_type "1" moves its fields onto a VideoDownloadTask and fills in file info from
 * the matching smooth-video row. Between passes, bindTask keeps a running task current.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.cloudenterprise.transfer.storage.db.download.DeletedTasksContract;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;

/**
 * Queue spec for downloads: rows of download_tasks; a video kept as a playlist folder
 * (transmitter_type "1") runs as a {@link VideoDownloadTask}, anything else as a
 * {@link DownloadTask}.
 */
public class DownloadTaskStorageSpec extends TaskStorageSpec {

    public DownloadTaskStorageSpec(ContentResolver contentResolver, String accountId, String appId,
            String appKey) {
        super(contentResolver, accountId, appId, appKey);
    }

    @Override
    public String[] getProjection() {
        // The scheduler pass reads _id and state, and bindTask reads state and offset_size, so
        // these columns must stay in the projection.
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
        // TaskStore observes the parent of this uri, so a change anywhere in the table triggers a
        // pass.
        return DownloadContract.DownloadTasks.getSchedulerUri(accountId);
    }

    @Override
    public Uri getSecondaryUri() {
        // Read before each scheduling pass to stop deleted tasks and remove their files.
        return DeletedTasksContract.getUriForBduss(accountId);
    }

    @Override
    public int getTaskType() {
        return 1;
    }

    @Override
    public TaskRecord createTask(Context context, Cursor cursor, IRateLimiter rateLimiter) {
        DownloadTask task = new DownloadTask(cursor, rateLimiter, accountId, appId, appKey);
        if (!"1".equals(task.transmitterType)) {
            return task;
        }
        // The video constructor takes only paths, owner and size, so the row's id, state, offset,
        // priority and type are copied afterwards; startTask needs taskId and state to update the
        // right row.
        VideoDownloadTask videoTask = new VideoDownloadTask(task.localUrl, task.remoteUrl, task.ownerUk, task.size,
                rateLimiter, accountId, appId, appKey);
        videoTask.taskId = task.taskId;
        videoTask.state = task.state;
        videoTask.offsetSize = task.offsetSize;
        videoTask.priority = task.priority;
        videoTask.transmitterType = task.transmitterType;
        bindVideoInfo(videoTask);
        return videoTask;
    }

    /**
     * Gives the video task the file name, size and server path kept in its smooth-video row.
     */
    private void bindVideoInfo(VideoDownloadTask task) {
        // The smooth-video row is matched by local_url, and only the first match is used.
        Cursor cursor = contentResolver.query(DownloadContract.DownloadSmoothVideoTasks.getUriForBduss(accountId),
                DownloadContract.DownloadSmoothVideoTasks.Query.projection, "local_url=?",
                new String[]{task.localUrl}, null);
        // With no cursor or no matching row, the video task runs without this file info.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                task.setFileInfo(cursor.getString(cursor.getColumnIndex("pcs_path")),
                        cursor.getLong(cursor.getColumnIndex("origin_size")),
                        cursor.getString(cursor.getColumnIndex("origin_path")));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Only state and offset are refreshed from the row.
     */
    @Override
    public void bindTask(TaskRecord task, Cursor cursor) {
        task.state = cursor.getInt(cursor.getColumnIndex("state"));
        task.offsetSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
    }

    @Override
    public String getOrderBy() {
        // Higher priority runs first; among priority-1 rows the later date wins, e.g. a row dated
        // 200 runs before one dated 100, while other priorities all tie at 0.
        return "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC";
    }

    /**
     * A download goes on from the blocks already written.
     */
    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public boolean isBatchable() {
        return false;
    }
}
