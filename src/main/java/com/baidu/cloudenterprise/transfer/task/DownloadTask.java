package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;
import android.database.Cursor;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.transfer.transmitter.AbstractTransmitter;
import com.baidu.cloudenterprise.transfer.transmitter.DownloadTransmitter;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitConfig;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitConfigBuilder;
import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.impl.DownloadRateCalculator;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;
import com.baidu.cloudenterprise.transfer.transmitter.statuscallback.uploadtask.DownloadStatusCallback;
import com.baidu.cloudenterprise.transfer.transmitter.wifisetting.UtilWiFiDetectionSwitcher;

import java.io.File;

/**
 * A download of one remote file to its local path. accountId, appId and appKey are the account
 * values the providers and the API take (user name, stoken, company id).
 */
public class DownloadTask extends TaskRecord {

    protected final String accountId;

    protected final String appId;

    protected final String appKey;

    protected final IRateLimiter rateLimiter;

    /**
     * A fast-mode task is a preview download the user is waiting for: it runs on any network.
     */
    private boolean fastMode;

    public DownloadTask(String localUrl, String remoteUrl, long ownerUk, long size, String md5,
            String accountId, String appId, String appKey) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.ownerUk = ownerUk;
        this.size = size;
        this.md5 = md5;
        this.name = FileUtils.getFileName(localUrl);
        this.type = 1;
        this.accountId = accountId;
        this.appId = appId;
        this.appKey = appKey;
        this.rateLimiter = null;
    }

    /**
     * Reads the task from a task row; columns the projection lacks keep their defaults.
     */
    public DownloadTask(Cursor cursor, IRateLimiter rateLimiter, String accountId, String appId,
            String appKey) {
        this.taskId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.localUrl = getString(cursor, "local_url");
        this.remoteUrl = getString(cursor, "remote_url");
        this.transmitterType = getString(cursor, "transmitter_type");
        this.md5 = getString(cursor, "file_md5");
        this.size = getLong(cursor, "size");
        this.offsetSize = getLong(cursor, "offset_size");
        this.ownerUk = getLong(cursor, "owner_uk");
        this.state = (int) getLong(cursor, "state");
        this.type = (int) getLong(cursor, "type");
        this.priority = (int) getLong(cursor, "priority");
        this.errorCode = (int) getLong(cursor, "extra_info_num");
        this.name = FileUtils.getFileName(localUrl);
        this.rateLimiter = rateLimiter;
        this.accountId = accountId;
        this.appId = appId;
        this.appKey = appKey;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    /**
     * The downloaded file, or null while it is not there.
     */
    public File getLocalFile() {
        File file = new File(getLocalPath());
        return file.isFile() ? file : null;
    }

    /**
     * Outside fast mode the download honours the Wi-Fi-only setting and stops on a mobile network
     * (progress checks on); a fast-mode download does neither.
     */
    @Override
    protected AbstractTransmitter createTransmitter(ContentResolver contentResolver) {
        TransmitConfigBuilder builder = new TransmitConfigBuilder().setProgressEnabled(!fastMode)
                .setStatusCallback(new DownloadStatusCallback(contentResolver, accountId, taskId))
                .setRateCalculator(new DownloadRateCalculator())
                .setRateLimiter(rateLimiter);
        if (!fastMode) {
            builder.setWifiDetectionSwitcher(new UtilWiFiDetectionSwitcher());
        }
        TransmitConfig config = builder.build();
        transmitter = new DownloadTransmitter(taskId, remoteUrl, ownerUk, getLocalPath(), size, config, md5,
                accountId, appId, appKey);
        return transmitter;
    }
}
