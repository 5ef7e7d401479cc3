/*
 * Builds the query that finds existing download rows for a batch of cloud files, and turns each
 * download command into a task record. queryCursor first rewrites video files of transfer type 2
 * into streaming entries. It then keys each file by its local stream path (state 11) or by its
 * md5, and asks the content provider for rows whose remote_url is in that key list. createTask
 * uses the same state-11 split, building a stream task from the local path or a task from the
 * cursor and the md5.
 */
package com.baidu.cloudenterprise.transfer;

import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.base.network.StreamingUrlBuilder;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;
import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.ITaskGenerator;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;

import java.util.List;

public class DownloadTaskGenerator implements ITaskGenerator {

    /**
     * Transfer type given at construction; only the value 2 changes how video files are keyed.
     */
    private int transferType;

    private List<FileWrapper> fileWrappers;

    public DownloadTaskGenerator(List<FileWrapper> files, int type) {
        transferType = type;
        fileWrappers = files;
    }

    @Override
    public TaskRecord createTask(IDownloadable command, String username, String bduss,
                                 String ouid, Cursor cursor) {
        // Stays null when the command is null or building the record throws.
        DownloadTask taskRecord = null;
        if (command != null) {
            try {
                if (command.getState() == 11) {
                    taskRecord = FileNameUtil.createStreamTask(command.getLocalPath(), username, bduss, ouid);
                } else {
                    taskRecord = FileNameUtil.createTask(cursor, command.getMd5(), username, bduss, ouid);
                }
            } catch (Exception exception) {
                String message = "generator exception:" + exception;
            }
        }

        return taskRecord;
    }

    @Override
    public Cursor queryCursor(String uid) {
        Cursor cursor = null;
        if (!CollectionUtil.isEmpty(fileWrappers)) {
            String[] fileMd5arr = new String[fileWrappers.size()];
            int count = 0;
            for (FileWrapper fileWrapper : fileWrappers) {
                if (fileWrapper != null) {

                    if (transferType == 2 && FileType.getFileType(
                            fileWrapper.getFileName(), false).equals(FileType.VIDEO)) {
                        // Changes the caller's wrapper in place: it becomes download type 11, with
                        // a local stream URL built from its md5 and size.
                        fileWrapper.setDownloadType(11);
                        fileWrapper.setLocalPath(
                                StreamingUrlBuilder.buildLocalStreamUrl(fileWrapper.getMd5(),
                                        fileWrapper.getSize()));
                    }

                    String remotePath;
                    if (fileWrapper.getState() == 11) {
                        remotePath = fileWrapper.getLocalPath();
                    } else {
                        remotePath = fileWrapper.getMd5();
                    }

                    if (remotePath != null) {
                        // Single quotes are doubled so that a key can sit inside a quoted SQL
                        // literal; for example, keys a and b give remote_url IN ('a','b').
                        fileMd5arr[count++] = remotePath.replaceAll("'", "''");
                    }
                }
            }

            cursor = CloudApplication.getInstance().getContentResolver()
                    .query(DownloadContract.DownloadTasks.getTasksUri(uid),
                            new String[]{"_id", "local_url", "transmitter_type", "state", "type", "size",
                                    "offset_size", "remote_url", "date", "priority", "file_md5", "owner_uk"},
                            "remote_url IN ('" +
                                    TextUtils.join("','", fileMd5arr) + "')", null, null);
        }
        // Null when the file list is null or empty.
        return cursor;
    }
}
