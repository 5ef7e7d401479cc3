package com.baidu.cloudenterprise.transfer.task;

import android.content.Context;
import android.database.Cursor;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;

/**
 * A task that sends a local file to a remote path (an upload).
 */
public abstract class LocalFileTask extends TaskRecord {

    public LocalFileTask(Context context, String localUrl, String remoteUrl, long size) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.size = size;
        this.name = FileUtils.getFileName(localUrl);
        this.type = 0;
    }

    /**
     * Reads the task from an upload task row; the cursor must hold _id, local_url, remote_url,
     * size, offset_size, state, type and owner_uk.
     */
    public LocalFileTask(Context context, Cursor cursor) {
        this.taskId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.localUrl = cursor.getString(cursor.getColumnIndex("local_url"));
        this.remoteUrl = cursor.getString(cursor.getColumnIndex("remote_url"));
        this.size = cursor.getLong(cursor.getColumnIndex("size"));
        this.offsetSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
        this.state = cursor.getInt(cursor.getColumnIndex("state"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.ownerUk = cursor.getLong(cursor.getColumnIndex("owner_uk"));
        this.transmitterType = cursor.getString(cursor.getColumnIndex("transmitter_type"));
        this.name = FileUtils.getFileName(localUrl);
    }
}
