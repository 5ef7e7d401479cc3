package com.baidu.cloudenterprise.transfer.storage.db.download;

/**
 * 已完成的任务下文件的列信息.
 */
public interface DownloadContract$DownloadTaskFilesColumns {

}
