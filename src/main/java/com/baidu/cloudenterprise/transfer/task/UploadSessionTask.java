/*
 * Runs one upload job. A task is built either fresh from paths and size, with no upload id or sign
 * yet, or restored from a cursor row written by UploadTask's projection. createTransmitter
 * combines the account credentials, the batch id and any stored upload id and sign into a
 * TransmitTask. That TransmitTask reports status through an UploadStatusCallback keyed by account
 * and taskId.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract;
import com.baidu.cloudenterprise.transfer.transmitter.AbstractTransmitter;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitConfig;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitConfigBuilder;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitTask;
import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.speed.SpeedRateCalculator;
import com.baidu.cloudenterprise.transfer.transmitter.statuscallback.uploadtask.UploadStatusCallback;
import com.baidu.cloudenterprise.transfer.transmitter.wifisetting.UtilWiFiDetectionSwitcher;

public class UploadSessionTask extends LocalFileTask {
    /**
     * Account credentials are handed on to the status callback and the TransmitTask; they are
     * never used in this class itself.
     */
    protected final String accountId;
    protected final String appId;
    protected final String appKey;
    public final long batchId;
    /**
     * uploadId and uploadSign are null for a new task and read from the database for a restored
     * one. Both are passed unchanged to TransmitTask.
     */
    public final String uploadId;
    public final String uploadSign;

    public UploadSessionTask(Context context, String localUrl, String remoteUrl, long size,
                             String accountId, String appId, String appKey, long batchId) {
        super(context, localUrl, remoteUrl, size);
        this.accountId = accountId;
        this.appId = appId;
        this.appKey = appKey;
        this.uploadId = null;
        this.uploadSign = null;
        this.batchId = batchId;
    }

    public UploadSessionTask(Context context, Cursor cursor, String accountId, String appId, String appKey) {
        // The superclass reads the shared columns first; the three columns below must also be in
        // the cursor's projection, as UploadTask.getProjection provides.
        super(context, cursor);
        this.accountId = accountId;
        this.appId = appId;
        this.appKey = appKey;
        this.batchId = cursor.getLong(cursor.getColumnIndex("upload_batch"));
        this.uploadId = cursor.getString(cursor.getColumnIndex("upload_id"));
        this.uploadSign = cursor.getString(cursor.getColumnIndex("upload_sign"));
    }

    @Override
    protected AbstractTransmitter createTransmitter(ContentResolver contentResolver) {
        // Progress reporting, WiFi detection, a speed calculator and the upload status callback
        // are configured, but no rate limiter is set.
        TransmitConfig config = new TransmitConfigBuilder().setProgressEnabled(true)
                .setWifiDetectionSwitcher(new UtilWiFiDetectionSwitcher())
                .setRateCalculator(new SpeedRateCalculator())
                .setStatusCallback(new UploadStatusCallback(contentResolver, accountId, taskId)).build();

        // A new TransmitTask is built on every call and stored in the inherited transmitter field
        // before being returned. It writes to the account's upload-tasks URI.
        transmitter = new TransmitTask(taskId, config, localUrl, remoteUrl, name, ownerUk,
                contentResolver, UploadTaskContract.UploadTasks.getContentUri(accountId),  accountId, appId, appKey
                , uploadId, uploadSign, batchId
        );

        return transmitter;
    }
}
