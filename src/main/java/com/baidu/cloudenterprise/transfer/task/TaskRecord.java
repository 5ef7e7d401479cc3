package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;

import com.baidu.cloudenterprise.transfer.transmitter.AbstractTransmitter;

/**
 * One transfer task as stored in a task table: its row id, paths, sizes and state, and the
 * transmitter that runs it once a scheduler has made one.
 */
public abstract class TaskRecord {

    /**
     * Row id of the task; 0 until the row is stored.
     */
    public int taskId;

    public String localUrl;

    public String remoteUrl;

    /**
     * File name of the local path.
     */
    public String name;

    /**
     * Content md5 of the remote file, when known.
     */
    public String md5;

    /**
     * "1" for a video kept as a playlist folder, "0" for a plain file.
     */
    public String transmitterType;

    public long size;

    public long offsetSize;

    /**
     * uk of the owner of the remote file (the column owner_uk).
     */
    public long ownerUk;

    public int state;

    /**
     * 0 for an upload, 1 for a download (the column type).
     */
    public int type;

    public int priority;

    /**
     * extra_info_num of a failed task (3: no space left).
     */
    public int errorCode;

    public AbstractTransmitter transmitter;

    public String getLocalPath() {
        return localUrl;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTransmitterType(String transmitterType) {
        this.transmitterType = transmitterType;
    }

    /**
     * Makes the transmitter that runs this task, keeps it in {@link #transmitter} and returns it.
     */
    protected abstract AbstractTransmitter createTransmitter(ContentResolver contentResolver);
}
