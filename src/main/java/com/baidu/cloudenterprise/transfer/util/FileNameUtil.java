package com.baidu.cloudenterprise.transfer.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.kernel.encode.Md5Util;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;

import java.io.File;

/**
 * Local names and paths of transfers, and the lookups of stored download tasks by remote path.
 * The account values (user name, stoken, company id) are passed as the providers and the API take
 * them.
 */
public class FileNameUtil {

    /**
     * Suffix of the file a download writes before it is complete.
     */
    private static final String TEMP_SUFFIX = ".tmp";

    private static final String[] TASK_PROJECTION = new String[]{"_id", "local_url", "transmitter_type", "state",
            "type", "size", "offset_size", "remote_url", "date", "priority", "file_md5", "owner_uk"};

    private static Context appContext;

    /**
     * Finished tasks added without a download since the process started.
     */
    private static int addedTaskCount;

    /**
     * Whether a preview dialog is open.
     */
    private static boolean previewDialogShowing;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * A name for a path that is safe as a single file name: the hex md5 of the path.
     */
    public static String toFileName(String path) {
        return Md5Util.md5Hex(path);
    }

    /**
     * The last segment of a path.
     */
    public static String getFileName(String path) {
        return FileUtils.getFileName(path);
    }

    /**
     * The file a download of localPath writes until it is complete.
     */
    public static String getTempFilePath(String localPath) {
        return localPath + TEMP_SUFFIX;
    }

    /**
     * The folder a video kept as playlist segments is stored in instead of the file itself:
     * "/d/a.mp4" gives "/d/a".
     */
    public static String toFolderPath(String localPath) {
        return FileUtils.joinPath(FileUtils.getParentPath(localPath),
                FileUtils.toFolderName(FileUtils.getFileName(localPath)));
    }

    /**
     * The name of a task type (the column type): "upload" for 0, "download" for 1.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case 0:
                return "upload";
            case 1:
                return "download";
            default:
                return "";
        }
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Counts finished tasks added without a download.
     */
    public static synchronized void onTaskAdded(int count) {
        addedTaskCount += count;
    }

    /**
     * The task among the rows (as read by the task generator) whose remote_url is remotePath, or
     * null.
     */
    public static DownloadTask createTask(Cursor cursor, String remotePath, String userName, String stoken,
            String companyId) {
        if (cursor == null || remotePath == null || !cursor.moveToFirst()) {
            return null;
        }
        final int remoteIndex = cursor.getColumnIndex("remote_url");
        do {
            if (remotePath.equals(cursor.getString(remoteIndex))) {
                return new DownloadTask(cursor, null, userName, stoken, companyId);
            }
        } while (cursor.moveToNext());
        return null;
    }

    /**
     * The stored task of a video downloaded from its stream url, or null.
     */
    public static DownloadTask createStreamTask(String streamUrl, String userName, String stoken,
            String companyId) {
        return findDownloadTask(streamUrl, userName, stoken, companyId);
    }

    /**
     * The stored download task of a remote path, or null.
     */
    public static DownloadTask findDownloadTask(String remotePath, String userName, String stoken,
            String companyId) {
        if (remotePath == null) {
            return null;
        }
        Cursor cursor = getContext().getContentResolver().query(
                DownloadContract.DownloadTasks.getTasksUri(userName), TASK_PROJECTION, "remote_url=?",
                new String[]{remotePath}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new DownloadTask(cursor, null, userName, stoken, companyId) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Where a downloaded file is: the path itself, or the folder it was kept in as playlist
     * segments; null when neither is there.
     */
    public static String resolveLocalPath(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        if (new File(localPath).exists()) {
            return localPath;
        }
        String folderPath = toFolderPath(localPath);
        return new File(folderPath).isDirectory() ? folderPath : null;
    }

    /**
     * Whether another preview dialog is already open; the calling one counts as open from now on.
     */
    public static synchronized boolean hasOtherPreviewDialog() {
        boolean other = previewDialogShowing;
        previewDialogShowing = true;
        return other;
    }

    public static synchronized void clearPreviewDialogState() {
        previewDialogShowing = false;
    }

    private static Context getContext() {
        return appContext != null ? appContext : BaseApplication.getContext();
    }
}
