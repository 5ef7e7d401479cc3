package com.baidu.cloudenterprise.transfer.storage.db.download;

/**
 * 列出用户的下载任务
 */
public interface DownloadContract$DownloadTasks$Query {

    /**
     * Full task columns read from download_tasks. Cursor indexes follow this order.
     */
    String[] projection = {"_id", "type",
            "local_url", "remote_url",
            "size", "state",
            "offset_size", "date",
            "extra_info_num",
            "priority",
            "transmitter_type",
            "rate",
            "file_md5",
            "owner_uk" };
}
