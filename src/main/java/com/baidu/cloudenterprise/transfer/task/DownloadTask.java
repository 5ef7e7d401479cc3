package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewContract;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;
import com.baidu.cloudenterprise.transfer.transmitter.AbstractTransmitter;
import com.baidu.cloudenterprise.transfer.transmitter.DownloadTransmitter;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitConfig;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitConfigBuilder;
import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.impl.DownloadRateCalculator;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;
import com.baidu.cloudenterprise.transfer.transmitter.statuscallback.IStatusCallback;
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
        // A plain file; the video enqueuers set "1".
        this.transmitterType = "0";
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
     * Outside fast mode the download honours the Wi-Fi-only setting, stopping on a mobile network
     * while it is on (progress checks on), and its row is a download task; a fast-mode download does neither and
     * its row is a preview task.
     */
    @Override
    protected AbstractTransmitter createTransmitter(ContentResolver contentResolver) {
        IStatusCallback statusCallback = fastMode
                ? new PreviewStatusCallback(contentResolver, this)
                : new DownloadStatusCallback(contentResolver, accountId, taskId);
        TransmitConfigBuilder builder = new TransmitConfigBuilder().setProgressEnabled(!fastMode)
                .setStatusCallback(statusCallback)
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

    /**
     * Writes the progress and result of a preview download to its preview task row; a finished
     * one also records its file, which tells later previews whether the copy is still current.
     */
    private static class PreviewStatusCallback implements IStatusCallback {
        private final ContentResolver resolver;
        private final DownloadTask task;
        private final ContentValues values = new ContentValues();

        PreviewStatusCallback(ContentResolver resolver, DownloadTask task) {
            this.resolver = resolver;
            this.task = task;
        }

        /**
         * Only a running row (104) is written, so a paused or removed preview stops its download.
         */
        @Override
        public int onProgress(long offset, long rate) {
            values.clear();
            values.put("offset_size", offset);
            if (rate >= 0) {
                values.put("rate", rate);
            }
            return resolver.update(PreviewUris.buildSchedulerUri(task.accountId), values, "_id=? AND state=?",
                    new String[]{String.valueOf(task.taskId), String.valueOf(104)});
        }

        /**
         * Network stops put the row back to waiting; other errors fail it, no space left (1000)
         * with extra_info_num 3 as for downloads.
         */
        @Override
        public void onFailed(int errorCode) {
            ContentValues failed = new ContentValues(3);
            switch (errorCode) {
                case 101:
                case 102:
                case 103:
                    failed.put("state", 100);
                    break;
                case 1000:
                    failed.put("state", 106);
                    failed.put("extra_info_num", 3);
                    break;
                default:
                    failed.put("state", 106);
                    break;
            }
            failed.put("rate", 0);
            updateRow(failed);
        }

        @Override
        public void onCompleted(String resultMsg) {
            ContentValues done = new ContentValues(3);
            done.put("state", 110);
            done.put("rate", 0);
            done.put("offset_size", task.size);
            updateRow(done);
            ContentValues file = new ContentValues(5);
            file.put("server_path", task.remoteUrl);
            file.put("local_path", task.getLocalPath());
            file.put("file_true_md5", task.md5);
            file.put("local_last_modify_time", new File(task.getLocalPath()).lastModified());
            file.put("owner_uk", task.ownerUk);
            resolver.insert(PreviewContract.TaskFiles.buildUri(task.accountId), file);
        }

        private void updateRow(ContentValues state) {
            resolver.update(PreviewUris.buildSchedulerUri(task.accountId), state, "_id=?",
                    new String[]{String.valueOf(task.taskId)});
        }
    }
}
