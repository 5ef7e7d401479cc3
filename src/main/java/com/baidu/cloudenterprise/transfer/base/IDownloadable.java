package com.baidu.cloudenterprise.transfer.base;

/**
 * Source of one download task: display name, url, size, md5, local path and current state.
 */
public interface IDownloadable {

    /**
     * @return displayed name;
     */
    public String getName();

    /**
     * @return download url;
     */
    public String getUrl();

    /**
     * @return the size of task;
     */
    public long getSize();

    /**
     * return the createTime
     */
    public long getCreateTime();

    /**
     * @return the md5 of the file;
     */
    public String getMd5();

    /**
     * @return the local path;
     */
    public String getLocalPath();

    /**
     * @return the state of task
     */
    public int getState();

}
