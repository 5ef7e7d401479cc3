package com.baidu.cloudenterprise.transfer.storage.db.download;

/**
 * smooth_video_task_info 表的列.
 */
public interface DownloadContract$DownloadSmoothVideoTasksColumns {
}
