/*
 * After an unzip, waits until the extracted files appear in the local file table. doWork registers
 * cancel and hide receivers and starts a file sync whose result arrives in UnzipFileDiffTaskJob$4.
 * That receiver calls hasDiffData, sendStatus, checkTimeout and unregisterReceivers here, and
 * reposts pollRunnable while files are still missing. startTime, set at construction, bounds the
 * wait to one minute.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;

import java.util.ArrayList;

public class UnzipDiffTaskJob extends AbstractCloudJob {
    private int taskType;
    private ArrayList<String> subpaths;
    /**
     * Number of files the copy reported as successful; when it is positive, hasDiffData waits for
     * at least this many local rows.
     */
    private int copySuccessCount;
    int uiMode;
    private long startTime = 0;
    /**
     * Row count from the last prefix query in hasDiffData; checkTimeout uses it to choose between
     * success and failed.
     */
    private int fileCount = 0;
    volatile boolean cancelled3 = false;
    private final BroadcastReceiver cancelReceiver = new DiffCancelReceiver(this);
    private final BroadcastReceiver hideReceiver = new StatusReceiver(this);
    String fileName;
    String toPath;
    final Runnable pollRunnable = new ShareRunnable(this);
    final ResultReceiver resultReceiver = new UnzipFileDiffTaskJob$4(this, new Handler());

    public UnzipDiffTaskJob(ApiParams apiParams, String path, String filename, int unzipType,
                            ArrayList<String> subpaths, int file_size, int uiMode) {
        super(apiParams);
        this.toPath = path;
        this.fileName = filename;
        this.taskType = unzipType;
        this.subpaths = subpaths;
        this.copySuccessCount = file_size;
        this.uiMode = uiMode;
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void doWork() {
        LocalBroadcastManager.getInstance(context).registerReceiver(cancelReceiver,
                new IntentFilter("com.baidu.cloudenterprise.ACTION_UNZIP_TASK_CANCEL"));

        LocalBroadcastManager.getInstance(context).registerReceiver(hideReceiver,
                new IntentFilter("com.baidu.cloudenterprise.ACTION_UNZIP_TASK_HIDE"));

        String str = "UnzipDownloadTaskJob get mCopySuccessFileSize: " + copySuccessCount;
        // Returns right after starting the sync. The rest of the flow runs in resultReceiver, on
        // the looper of the thread that constructed the job.
        FileTaskDispatcher.startSync(new ApiParams(context, resultReceiver));
    }

    /**
     * Checks whether the unzipped files are present in the local file table.
     */
    final boolean hasDiffData() {
        Cursor cursor = null;
        String selection = "isdir=0 AND ";
        String path = "";

        // Type 5 looks for one exact file, toPath plus the first subpath, which must exist. Other
        // types match every file under toPath, using toPath passed through escapeLikePattern and
        // followed by /%.
        if (taskType == 5) {
            selection += "server_path=?";
            path = toPath + subpaths.get(0);
        } else {
            selection += "server_path LIKE ? ESCAPE '\\'";
            path = FileUtils.escapeLikePattern(toPath) + "/%";
        }
        String str = "hasDiffData::selection = " + selection + " arg: " + path;
        try {
            String[] selectionArgs = new String[1];
            selectionArgs[0] = path;
            cursor = context.getContentResolver().query(FileUris.buildFilesUri(
                            AccountManager.getInstance().getUserName()),
                    CloudFileContract.Query.PROJECTION, selection, selectionArgs, null);
            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() == 0) {
                return false;
            }
            String str1 = "cursor.getCount(): " + cursor.getCount() + " mCopySuccessFileSize: " + copySuccessCount;
            // For type 5 one matching row is enough, and fileCount is left unchanged.
            if (taskType == 5) {
                return true;
            }

            fileCount = cursor.getCount();
            // With copySuccessCount 10, seven local rows mean the files are not ready yet. A count
            // of 0 or less accepts any nonzero number of rows.
            if (copySuccessCount > 0 && fileCount < copySuccessCount) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Status broadcasts carry job type 2 and no task id. They go to the dialog action when uiMode
     * is 1 and to the notification action otherwise.
     */
    final void sendStatus(String fileName, String toPath, String status) {
        Intent intent = null;
        if (uiMode == 1) {
            intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_DIALOG_PROGRESS");
        } else {
            intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        }
        intent.putExtra("extra_unzip_task_filename", fileName);
        intent.putExtra("extra_unzip_task_topath", toPath);
        intent.putExtra("extra_unzip_task_type", this.taskType);
        intent.putExtra("extra_unzip_task_status", status);
        intent.putExtra("extra_unzip_job_type", 2);
        this.context.sendOrderedBroadcast(intent, "com.baidu.cloudenterprise.permission.SEND_BROADCAST");
    }

    /**
     * Clears the cancel flag as well as dropping both receivers. It is called on success, timeout
     * and failure in the result receiver, and by DiffCancelReceiver.
     */
    final void unregisterReceivers() {
        this.cancelled3 = false;
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.cancelReceiver);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.hideReceiver);
    }

    /**
     * After one minute, reports the result from the files found so far and stops polling.
     */
    final boolean checkTimeout() {
        // Timing starts in the constructor, not in doWork. Success is chosen when the last prefix
        // query found any rows: fileCount 3 sends success and code 1 even below copySuccessCount.
        // For type 5, fileCount stays 0, so failed is sent.
        if (System.currentTimeMillis() - startTime > 60000L) {
            if (fileCount > 0) {
                sendStatus(fileName, toPath, "success");
                if (receiver != null) {
                    receiver.send(1, Bundle.EMPTY);
                }
            } else {
                sendStatus(fileName, toPath, "failed");
                if (receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
            return true;
        }
        return false;
    }

}
