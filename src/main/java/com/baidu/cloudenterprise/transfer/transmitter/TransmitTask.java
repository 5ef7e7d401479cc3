/*
 * Upload task that passes all constructor arguments unchanged to FileUploadTask and changes only
 * how a restart runs.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import android.content.ContentResolver;
import android.net.Uri;

import com.baidu.cloudenterprise.account.constant.AccountErrorCode;
import com.baidu.cloudenterprise.base.api.ErrorCode;

public class TransmitTask extends FileUploadTask
    implements ErrorCode, AccountErrorCode, CloudFileTransmitErrorCode
{

    public TransmitTask(int taskId, TransmitConfig transmitconfig, String localPath, String remotePath, String remoteRoot, long createTime, ContentResolver contentresolver, 
            Uri uri, String accountToken, String userIdentity, String s2, String s3, String s4, 
            long fileSize)
    {
        super(taskId, transmitconfig, localPath, remotePath, remoteRoot, createTime, contentresolver, uri, accountToken, userIdentity, s2, s3, s4, fileSize);
    }

    /**
     * The restart runs on a new thread through TransmitTaskRunnable, which clears the counters,
     * resets and calls transmit(null), so the caller returns at once.
     */
    @Override
    public void restart()
    {
        (new Thread(new TransmitTaskRunnable(this))).start();
    }
}
