package com.baidu.cloudenterprise.transfer.storage.db.download;

import android.net.Uri;
import android.provider.BaseColumns;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;
import com.baidu.cloudenterprise.transfer.storage.db.TransferTaskColumns;

/**
 * Contract class for interacting with {@link DownloadTaskProvider}.
 */
public class DownloadContract implements BaseContract {

    /**
     * The authority for the download provider.
     */
    public static final String authority = BaseContract.DB_CONSTANT + ".download";

    /**
     * 传输模块下载操作URI,该URI没有表、列等数据库具体字段信息.
     */
    public static final Uri contentUri = Uri.parse("content://" + authority + "/transfer");

    /**
     * 文件下载任务表.
     */
    public static class DownloadTasks extends TransferTaskColumns {


        /**
         * Base for every download path. The provider maps it to download_tasks for reads and
         * writes, and the processing, finished, failed, scheduler, smoothvideo, deleted and
         * finished/files paths are built beneath it.
         */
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
         * The provider reads this path straight from download_tasks. It notifies this URI after
         * inserts with state 100 and after updates with states 100, 104, 105, 106 or 110.
         */
        public static final Uri schedulerUri = tasksUri.buildUpon()
                .appendPath("scheduler").build();

        /**
         * Without is_delete_file, deletes through this URI leave deleted_download_tasks unchanged.
         */
        public static Uri getTasksUri(String userName) {
            return tasksUri.buildUpon().appendQueryParameter("bduss",userName).build();
        }

        /**
         * Writes the flag as "1" or "0", the form isDeleteFile reads as true or false; e.g. true
         * gives ?bduss=u1&is_delete_file=1.
         */
        public static Uri getTasksUri(String userName, boolean needDeleteFile) {
            return tasksUri.buildUpon().appendQueryParameter("bduss", userName)
                    .appendQueryParameter("is_delete_file", needDeleteFile ? String.valueOf(1) : String.valueOf(0)).build();
        }

        /**
         * Keeps is_notify true, so inserts through the result still send change notifications.
         */
        public static Uri getProcessingUri(String bduss) {
            return getProcessingUri(bduss, true);
        }

        /**
         * is_notify is written as "true" or "false". Only the provider's insert path reads it, and
         * "false" suppresses all notification for that insert.
         */
        public static Uri getProcessingUri(String bduss, boolean isNotify) {
            return processingUri.buildUpon()
                    .appendQueryParameter("bduss", bduss)
                    .appendQueryParameter("is_notify", String.valueOf(isNotify)).build();
        }

        /**
         * The provider reads this path from download_tasks and lets updates and deletes reach all
         * of that table, but it does not accept inserts here.
         */
        public static Uri getSchedulerUri(String bduss) {
            return schedulerUri.buildUpon().appendQueryParameter("bduss", bduss).build();
        }

        /**
         * Same flags as getProcessingUri in a different order; parameter order does not affect how
         * they are read.
         */
        public static Uri getFinishedUri(String bduss, boolean isNotify) {
            return finishedUri.buildUpon()
                    .appendQueryParameter("is_notify", String.valueOf(isNotify))
                    .appendQueryParameter("bduss", bduss).build();
        }

        /**
         * Reads through this URI use the v_download_failed_tasks view, and inserts through it
         * return null from the provider.
         */
        public static Uri getFailedUri(String bduss) {
            return failedUri.buildUpon().appendQueryParameter("bduss", bduss).build();
        }

        /**
         * 列出用户的下载任务
         */
        public interface Query {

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

        /**
         * 查询失败的下载任务
         */
        public interface FailedQuery {

            String[] projection = {
                    "_id",
                    "local_url",
                    "transmitter_type",
                    "extra_info_num"
            };
        }

        /**
         * 查询用户已经下载完成的文件(文件夹)
         */
        public interface FinishedQuery {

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

        /**
         * 用来查询当前处于下载状态的文件(夹)
         */
        public interface ProcessingQuery {

            /**
             * When passed with processingUri, every name here must be a column of the
             * v_download_processing_tasks view, which the provider reads for that path.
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
    }

    /**
     * 已完成的任务下文件的列信息.
     */
    public interface DownloadTaskFilesColumns {

    }

    /**
     * 下载任务文件列表.
     */
    public static class DownloadTaskFiles implements BaseColumns, DownloadTaskFilesColumns {

        /**
         * Sits under the finished path yet matches filesCode, so the provider routes it to
         * download_task_files rather than to a finished view.
         */
        private static final Uri contentUri = DownloadTasks.tasksUri.buildUpon()
                .appendPath("finished")
                .appendPath("files")
                .build();


        /**
         * userName must equal the signed-in user name, or the provider refuses every call made
         * through the result.
         */
        public static Uri getUriForBduss(String userName) {
            return contentUri.buildUpon().appendQueryParameter("bduss",userName).build();
        }

        /**
         * 已完成的当前任务下文件的列信息
         */
        public interface Query {

            String[] projection = { "_id", "server_path",
                    "local_path", "file_true_md5",
                    "local_last_modify_time", "owner_uk"};

        }
    }

    /**
     * smooth_video_task_info 表的列.
     */
    public interface DownloadSmoothVideoTasksColumns {
    }

    /**
     * smooth_video_task_info 表的 URI.
     */
    public static class DownloadSmoothVideoTasks implements BaseColumns,
            DownloadSmoothVideoTasksColumns {

        /**
         * The provider maps this path to smooth_video_task_info for inserts, reads, updates and
         * deletes.
         */
        public static final Uri contentUri = DownloadTasks.tasksUri.buildUpon()
                .appendPath("smoothvideo").build();

        /**
         * getQueryParameter decodes the layer added by appendQueryParameter, so readers see userName
         * as given.
         */
        public static Uri getUriForBduss(String userName) {
            return contentUri.buildUpon().appendQueryParameter("bduss", userName).build();
        }

        /**
         * smooth_video_task_info 表的查询列.
         */
        public interface Query {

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
    }
}
