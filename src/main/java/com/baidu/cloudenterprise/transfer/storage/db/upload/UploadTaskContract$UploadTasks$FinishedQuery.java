package com.baidu.cloudenterprise.transfer.storage.db.upload;

public interface UploadTaskContract$UploadTasks$FinishedQuery {
    /**
     * Columns read from v_upload_finished_tasks; each must exist in that view.
     */
    public static final String[] projection = new String[]{"_id", "local_url", "size", "date", "remote_url"};
}
