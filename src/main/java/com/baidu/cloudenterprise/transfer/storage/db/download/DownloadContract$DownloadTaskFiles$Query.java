package com.baidu.cloudenterprise.transfer.storage.db.download;

/**
 * 已完成的当前任务下文件的列信息
 */
public interface DownloadContract$DownloadTaskFiles$Query {

    /**
     * Readers index columns by position in this array. Index 0 is "_id".
     */
    String[] projection = { "_id", "server_path",
            "local_path", "file_true_md5",
            "local_last_modify_time", "owner_uk"};

}
