package com.baidu.cloudenterprise.transfer.storage.db.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * smooth_video_task_info 表的 URI.
 */
public class DownloadContract$DownloadSmoothVideoTasks implements BaseColumns,
        DownloadContract$DownloadSmoothVideoTasksColumns {

    /**
     * Path is "transfer/downloadtasks/smoothvideo". The provider matches it to smoothVideoCode for
     * insert, query, update and delete.
     */
    public static final Uri contentUri = DownloadContract$DownloadTasks.tasksUri.buildUpon()
            .appendPath("smoothvideo").build();

    /**
     * getQueryParameter decodes only the layer added by appendQueryParameter, so readers see the
     * Uri.encode form of userName.
     */
    public static Uri getUriForBduss(String userName) {
        return contentUri.buildUpon().appendQueryParameter("bduss", Uri.encode(userName)).build();
    }
}
