package com.baidu.cloudenterprise.transfer.storage.db.preview;

/**
 * Marker interface that declares no columns of its own.
 */
public interface PreviewContract$TaskFilesColumns {
}
