package com.baidu.cloudenterprise.transfer.storage.db.download;

/**
 * 用来查询当前处于下载状态的文件(夹)
 */
public interface DownloadContract$DownloadTasks$ProcessingQuery {

    /**
     * Columns read from the processing view. Index 0 is "_id" and later indexes follow this order.
     */
    String[] projection = {"_id",
            "local_url", "remote_url",
            "transmitter_type",
            "offset_size",
            "size", "state",
            "rate",
            "extra_info_num",
            "owner_uk" };
}
