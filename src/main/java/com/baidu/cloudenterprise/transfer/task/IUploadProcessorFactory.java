package com.baidu.cloudenterprise.transfer.task;

import com.baidu.cloudenterprise.transfer.base.Processor;

/**
 * Makes the processor that enqueues the upload of one local file.
 */
public interface IUploadProcessorFactory {

    /**
     * @param info what the cloud file table knows of the target, or null
     * @param notify whether the insert may notify the scheduler at once (no transaction open)
     */
    Processor createUploadProcessor(String localPath, String remotePath, long ownerUk, TaskFileInfo info,
            boolean notify);
}
