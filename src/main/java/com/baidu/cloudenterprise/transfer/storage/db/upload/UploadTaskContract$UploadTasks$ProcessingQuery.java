package com.baidu.cloudenterprise.transfer.storage.db.upload;

public interface UploadTaskContract$UploadTasks$ProcessingQuery {
    /**
     * Columns read from v_uploadload_processing_tasks; each must exist in that view.
     */
    public static final String[] projection = new String[]{"_id", "local_url", "offset_size", "size", "state", "rate", "priority"};
}
