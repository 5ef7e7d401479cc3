package com.baidu.cloudenterprise.transfer.storage.db.upload;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;
import com.baidu.cloudenterprise.transfer.storage.db.TransferTaskColumns;

public class UploadTaskContract implements BaseContract {

    /**
     * Authority that the provider's UriMatcher is built with, so every path built here must stay
     * in step with buildUriMatcher there.
     */
    public static final String authority =  DB_CONSTANT + ".upload";

    public static final Uri contentUri = Uri.parse("content://" + UploadTaskContract.authority + "/transfer");

    public interface UploadTaskColumns {
    }

    public static class UploadTasks extends TransferTaskColumns implements UploadTaskColumns {

        /**
         * These bare URIs carry no bduss, so a request sent straight through them fails the
         * provider's account check; they serve as notification targets and as bases for the
         * get*Uri builders.
         */
        public static final Uri contentUri = UploadTaskContract.contentUri.buildUpon().appendPath("uploadtasks").build();

        public static final Uri processingUri = contentUri.buildUpon().appendPath("processing").build();

        public static final Uri finishedUri = contentUri.buildUpon().appendPath("finished").build();

        public static final Uri failedUri = contentUri.buildUpon().appendPath("failed").build();

        //计划中的上传任务
        public static final Uri schedulerUri = contentUri.buildUpon().appendPath("scheduler").build();

        /**
         * Query parameters play no part in UriMatcher, so this URI still matches the plain
         * uploadtasks code.
         */
        public static Uri getContentUri(String bduss) {
            return contentUri.buildUpon()
                    .appendQueryParameter("bduss", bduss)
                    .build();
        }

        /**
         * Sets is_notify to true, which the provider treats the same as leaving the parameter out.
         */
        public static Uri getProcessingUri(String bduss) {
            return getProcessingUri(bduss, true);
        }

        /**
         * Example: bduss abc and isNotify false give
         * .../transfer/uploadtasks/processing?bduss=abc&is_notify=false, and an insert through
         * that URI then sends no change notification at all.
         */
        public static Uri getProcessingUri(String bduss, boolean isNotify) {
            return processingUri.buildUpon()
                    .appendQueryParameter("bduss", bduss)
                    .appendQueryParameter("is_notify", String.valueOf(isNotify))
                    .build();
        }

        public static Uri getSchedulerUri(String bduss) {
            return schedulerUri.buildUpon()
                    .appendQueryParameter("bduss", bduss)
                    .build();
        }

        public static Uri getFinishedUri(String bduss, boolean isNotify) {
            return finishedUri.buildUpon()
                    .appendQueryParameter("bduss", bduss)
                    .appendQueryParameter("is_notify", String.valueOf(isNotify))
                    .build();
        }

        public static Uri getFailedUri(String bduss) {
            return failedUri.buildUpon()
                    .appendQueryParameter("bduss", bduss)
                    .build();
        }

        /**
         * Each projection names only columns found in its view (v_upload_failed_tasks,
         * v_upload_finished_tasks, v_uploadload_processing_tasks), so it can be passed to a query
         * on the matching list URI.
         */
        public interface FailedQuery {
            public static final String[] projection = new String[]{"_id", "local_url", "extra_info_num", "type"};
        }

        public interface FinishedQuery {
            public static final String[] projection = new String[]{"_id", "local_url", "size", "date", "remote_url"};
        }

        public interface ProcessingQuery {
            public static final String[] projection = new String[]{"_id", "local_url", "offset_size", "size", "state", "rate", "priority"};
        }
    }
}
