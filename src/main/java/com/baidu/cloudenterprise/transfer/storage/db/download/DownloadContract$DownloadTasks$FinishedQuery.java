package com.baidu.cloudenterprise.transfer.storage.db.download;

/**
 * 查询用户已经下载完成的文件(文件夹)
 */
public interface DownloadContract$DownloadTasks$FinishedQuery {

    /**
     * Columns read from the finished-task view. Cursor indexes follow this order.
     */
    String[] projection = {
            "_id",
            "local_url",
            "transmitter_type",
            "size",
            "date",
            "remote_url",
            "owner_uk"
    };
}
