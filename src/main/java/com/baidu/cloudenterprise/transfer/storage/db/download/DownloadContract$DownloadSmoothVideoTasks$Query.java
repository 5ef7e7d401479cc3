package com.baidu.cloudenterprise.transfer.storage.db.download;

/**
 * smooth_video_task_info 表的查询列.
 */
public interface DownloadContract$DownloadSmoothVideoTasks$Query {

    /**
     * Cursor column indexes follow this order. Index 0 is always "_id", so reordering shifts every
     * reader's index.
     */
    String[] projection = {
            "_id",
            "video_type",
            "old_local_path",
            "pcs_path",
            "origin_path",
            "origin_size",
            "during",
            "local_url",
            "from_uk" };
}
