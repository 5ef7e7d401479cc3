package com.baidu.cloudenterprise.transfer.storage.db.download;

import android.net.Uri;

import com.baidu.cloudenterprise.transfer.storage.db.TransferTaskColumns;

/**
 * 文件下载任务表.
 */

public class DownloadContract$DownloadTasks extends TransferTaskColumns {


    public static final Uri tasksUri = DownloadContract.contentUri.buildUpon()
            .appendPath("downloadtasks").build();
    /**
     * 返回处于正在操作状态的下载任务
     */
    public static final Uri processingUri = tasksUri.buildUpon()
            .appendPath("processing").build();

    /**
     * 返回下载完成的任务
     */
    public static final Uri finishedUri = tasksUri.buildUpon()
            .appendPath("finished").build();

    /**
     * 返回下载失败的任务
     */
    public static final Uri failedUri = tasksUri.buildUpon()
            .appendPath("failed").build();

    /**
     * Notified whenever a state change is written, so scheduler observers see every state
     * transition.
     */
    public static final Uri schedulerUri = tasksUri.buildUpon()
            .appendPath("scheduler").build();

    public static Uri getTasksUri(String userName) {
        return tasksUri.buildUpon().appendQueryParameter("bduss",Uri.encode(userName)).build();
    }

    /**
     * Sends "1" or "0". On a delete through this URI, TransferTaskColumns.isDeleteFile then reads
     * true only for "1".
     */
    public static Uri getTasksUri(String userName, boolean needDeleteFile) {
        return tasksUri.buildUpon().appendQueryParameter("bduss", Uri.encode(userName))
                .appendQueryParameter("is_delete_file", needDeleteFile ? String.valueOf(1) : String.valueOf(0)).build();
    }

    /**
     * Defaults is_notify to true. This is the same outcome as leaving the parameter out, because
     * notifyInsert treats a missing value as true.
     */
    public static Uri getProcessingUri(String bduss) {
        return getProcessingUri(bduss, true);
    }

    /**
     * The value is the text "true" or "false". Only notifyInsert reads it; updates and deletes
     * notify regardless.
     */
    public static Uri getProcessingUri(String bduss, boolean isNotify) {
        return processingUri.buildUpon()
                .appendQueryParameter("bduss", Uri.encode(bduss))
                .appendQueryParameter("is_notify", String.valueOf(isNotify)).build();
    }

    public static Uri getSchedulerUri(String bduss) {
        return schedulerUri.buildUpon().appendQueryParameter("bduss", Uri.encode(bduss)).build();
    }

    /**
     * Parameter order does not matter, because each value is read by name.
     */
    public static Uri getFinishedUri(String bduss, boolean isNotify) {
        return finishedUri.buildUpon()
                .appendQueryParameter("is_notify", String.valueOf(isNotify))
                .appendQueryParameter("bduss", Uri.encode(bduss)).build();
    }

    public static Uri getFailedUri(String bduss) {
        return failedUri.buildUpon().appendQueryParameter("bduss", Uri.encode(bduss)).build();
    }

}
