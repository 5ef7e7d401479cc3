package com.baidu.cloudenterprise.transfer.storage.db.upload;

/**
 * Marker interface with no members; UploadTasks implements it.
 */
public interface UploadTaskContract$UploadTaskColumns {
}
