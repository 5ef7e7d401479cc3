package com.baidu.cloudenterprise.transfer.storage.db.upload;

public interface UploadTaskContract$UploadTasks$FailedQuery {
    /**
     * Columns read from v_upload_failed_tasks; each must exist in that view.
     */
    public static final String[] projection = new String[]{"_id", "local_url", "extra_info_num", "type"};
}
