package com.baidu.cloudenterprise.transfer.task;

/**
 * What the cloud file table knows of an upload's target file.
 */
public class TaskFileInfo {

    /**
     * Content md5 of the cloud file.
     */
    public String path;

    /**
     * Modification time (seconds) of the local file the cloud file was uploaded from.
     */
    public long offset;

    public long size;
}
