package com.baidu.cloudenterprise.transfer.storage.db.preview;

public interface PreviewContract$TaskFiles$Query {
    /**
     * Column order follows the preview_task_files table as created.
     */
    public static final java.lang.String[] PROJECTION = new java.lang.String[]{"_id", "server_path", "local_path", "file_true_md5", "local_last_modify_time", "owner_uk"};
}
