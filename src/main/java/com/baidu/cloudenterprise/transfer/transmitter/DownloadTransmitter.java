/*
 * Reads saved download records for the bduss account through the app's content resolver, matched
 * by serverPath. getLocalFileInfo takes the local path and local modify time from the task-files
 * table, and getRemoteFileMd5 takes file_md5 from the tasks table for a row whose remote_url
 * equals serverPath and whose state is 110. Both use only the first matching row, return null when
 * serverPath is empty, no row matches or the read throws, and close the cursor in every case.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;

public class DownloadTransmitter extends AbstractTransmitTask {

    public DownloadTransmitter(int transmitId, String bduss, long fileSize, String serverPath, long modifyTime,
            TransmitConfig config, String localFilePath, String tempFilePath, String localRoot, String fileMD5) {
        super(transmitId, bduss, fileSize, serverPath, modifyTime, config, localFilePath, tempFilePath, localRoot,
                fileMD5);
    }

    @Override
    protected Pair<String, Long> getLocalFileInfo() {
        Pair<String, Long> localFileInfo = null;
        if (!TextUtils.isEmpty(serverPath)) {
            Uri uri = DownloadContract.DownloadTaskFiles.getUriForBduss(bduss);
            // Column order matters because the row is read by index: 0 for the path, 1 for the
            // modify time.
            String[] projection = {
                    "local_path",
                    "local_last_modify_time"
            };
            StringBuilder selection = new StringBuilder();
            // serverPath is bound as a query argument rather than concatenated, so characters in
            // the path cannot change the selection.
            selection.append("server_path")
                    .append("=?");
            String[] args = {
                    serverPath
            };
            // The resolver may return a null cursor, which the next check treats like an empty
            // result.
            Cursor cursor = BaseApplication.getInstance().getContentResolver()
                    .query(uri, projection, selection.toString(), args, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    String localFilePath = cursor.getString(0);
                    long lastModifyTime = cursor.getLong(1);
                    localFileInfo = Pair.create(localFilePath, lastModifyTime);
                }
            } catch (Exception e) {
                // a failed read leaves the result as it was
            } finally {
                // Closing in finally releases the cursor even when reading a column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return localFileInfo;
    }

    @Override
    protected String getRemoteFileMd5() {
        String filePath = null;
        if (!TextUtils.isEmpty(serverPath)) {
            Uri uri = DownloadContract.DownloadTasks.getTasksUri(bduss);
            String[] projection = {
                    "file_md5"
            };
            StringBuilder selection = new StringBuilder();
            selection.append("remote_url")
                    .append("=? AND ")
                    .append("state")
                    .append("=?");
            String[] args = {
                    serverPath,
                    String.valueOf(110)
            };
            Cursor cursor = BaseApplication.getInstance().getContentResolver()
                    .query(uri, projection, selection.toString(), args, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
            } catch (Exception e) {
                // a failed read leaves the result as it was
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return filePath;
    }

}
