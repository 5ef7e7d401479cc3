package com.baidu.cloudenterprise.transfer.storage.db.download;

/**
 * 查询失败的下载任务
 */
public interface DownloadContract$DownloadTasks$FailedQuery {

    /**
     * Columns read from the failed-task view. Cursor indexes follow this order.
     */
    String[] projection = {
            "_id",
            "local_url",
            "transmitter_type",
            "extra_info_num"
    };
}
