/*
 * Keeps one account's download records in content providers, building each row as ContentValues
 * and sending it through a caller-supplied ContentResolver to URIs built from accountName. New
 * tasks are inserted as processing rows with state 100 or as finished-table rows with state 110,
 * and video tasks also get a side row first. Later calls move rows between state values by _id or
 * by matching their current state, for example pauseActiveTasks turns 100/104 into 105 and
 * resumeWaitingTasks turns 105 back into 100. Task-file rows record a server path, checksum and
 * local path, and can be looked up by server path.
 */
package com.baidu.cloudenterprise.transfer.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadDatabasesContract;
import com.baidu.cloudenterprise.transfer.storage.db.preview.DatabasesUris;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.VideoDownloadTask;

import java.util.List;

public class DownloadTaskStorage {

    /**
     * Every URI this class builds is scoped to this account, so one instance only reads and writes
     * that account's rows.
     */
    private String accountName;

    public DownloadTaskStorage(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns the inserted row's URI from ContentResolver.insert. The video side row is written
     * before the task row, so it exists even if the task insert then fails. A smooth download goes
     * to the preview tasks table instead of the processing table, and in that case the unpublished
     * flag is not used.
     */
    public Uri insertDownloadTask(ContentResolver contentResolver, DownloadTask task,
            final boolean unpublished, final boolean isSmoothDownload) {
        insertSmoothVideoInfo(contentResolver, task);

        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("state", 100);
        values.put("local_url", task.localUrl);
        values.put("remote_url", task.remoteUrl);
        values.put("size", task.size);
        values.put("transmitter_type", task.transmitterType);
        values.put("date", System.currentTimeMillis());
        values.put("file_md5", task.md5);
        values.put("owner_uk", task.ownerUk);
        // Priority is written only when positive, so a priority of 0 or below leaves the column
        // out of the insert.
        if (task.priority > 0) {
            values.put("priority", task.priority);
        }
        Uri result;
        if (isSmoothDownload) {
            result = contentResolver.insert(
                    PreviewUris.buildPreviewTasksUri(accountName), values);
        } else {
            result = contentResolver.insert(
                    DownloadContract.DownloadTasks.getProcessingUri(accountName, unpublished),
                    values);
        }
        return result;
    }

    /**
     * Does nothing for tasks that are not VideoDownloadTask. The local URL is stored twice, as
     * local_url and as old_local_path.
     */
    private void insertSmoothVideoInfo(ContentResolver contentResolver, DownloadTask task) {
        if (task instanceof VideoDownloadTask) {
            ContentValues videoContent = new ContentValues();
            videoContent.put("local_url", task.localUrl);
            videoContent.put("video_type",
                    ((VideoDownloadTask) task).getSourceType());
            videoContent.put("old_local_path",
                    task.localUrl);
            videoContent.put("pcs_path",
                    ((VideoDownloadTask) task).getFileName());
            videoContent.put("origin_size",
                    ((VideoDownloadTask) task).getSize());
            videoContent.put("origin_path",
                    ((VideoDownloadTask) task).getRemoteUrl());
            videoContent.put("during",
                    ((VideoDownloadTask) task).getDuration());
            videoContent.put("from_uk",
                    ((VideoDownloadTask) task).ownerUk);
            contentResolver.insert(
                    DownloadContract.DownloadSmoothVideoTasks.getUriForBduss(accountName), videoContent);
        }
    }

    /**
     * Writes the row straight into the finished table with state 110, the same state pauseTask
     * sets. offset_size equals size, and unlike insertDownloadTask no date is stored.
     */
    public Uri insertPausedDownloadTask(ContentResolver contentResolver, DownloadTask downloadTask,
            final boolean unpublished) {
        insertSmoothVideoInfo(contentResolver, downloadTask);

        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("state", 110);
        values.put("local_url", downloadTask.localUrl);
        values.put("remote_url", downloadTask.remoteUrl);
        values.put("offset_size", downloadTask.size);
        values.put("size", downloadTask.size);
        values.put("transmitter_type", downloadTask.transmitterType);
        values.put("file_md5", downloadTask.md5);
        values.put("owner_uk", downloadTask.ownerUk);
        if (downloadTask.priority > 0) {
            values.put("priority", downloadTask.priority);
        }
        Uri result = contentResolver.insert(
                DownloadContract.DownloadTasks.getFinishedUri(accountName, unpublished),
                values);
        return result;
    }

    /**
     * Goes through updateTask, so only a row in the processing table with a matching taskId
     * changes. offset_size is set to the task's full size.
     */
    public void pauseTask(ContentResolver contentResolver, DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("state", 110);
        values.put("offset_size", task.size);
        if (task.priority > 0) {
            values.put("priority", task.priority);
        }
        updateTask(contentResolver, task.taskId, values);
    }

    /**
     * All ids are removed in a single delete on the tasks URI for this account and unpublished
     * flag.
     */
    public void deleteTasks(ContentResolver contentResolver, final boolean unpublished,
            List<Integer> deleteList) {
        long start = System.currentTimeMillis();

        final Uri deleteTasksUri = DownloadContract.DownloadTasks.getTasksUri(accountName, unpublished);
        deleteTasksByIds(contentResolver, deleteTasksUri, deleteList);

        long end = System.currentTimeMillis();
        DownloadTaskStorage.class.getSimpleName();
        String message = "耗时:" + (end - start);
    }

    private void deleteTasksByIds(ContentResolver contentResolver, final Uri deleteTasksUri,
            List<Integer> deleteList) {
        // The Integer ids are joined into the SQL text itself rather than bound, so a list of 3
        // and 7 gives "_id IN (3,7)".
        final String selection =
                "_id IN (" + TextUtils.join(",", deleteList) + ")";
        contentResolver.delete(deleteTasksUri, selection, null);
    }

    /**
     * Passes a null URI, so updateTaskAt falls back to the processing table.
     */
    public int updateTaskState(ContentResolver contentResolver, long taskId, int state,
            int extraInfoNum) {
        return updateTaskStateAt(contentResolver, null, taskId, state, extraInfoNum);
    }

    public int updateTaskStateAt(ContentResolver contentResolver, Uri uri, long taskId, int state,
            int extraInfoNum) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // A zero extraInfoNum is treated as "no value" and leaves the stored column as it is, so
        // this method cannot write 0 there.
        if (extraInfoNum != 0) {
            values.put("extra_info_num", extraInfoNum);
        }
        // States 100, 105, 106 and 110 also reset rate to 0. Any other state, for example 104,
        // changes only state and, when nonzero, extra_info_num.
        switch (state) {
            case 100:
                values.put("rate", 0);
                break;
            case 105:
            case 106:
            case 110:
                values.put("rate", 0);
                break;
            default:
                break;
        }
        return updateTaskAt(contentResolver, uri, taskId, values);
    }

    /**
     * Always targets the processing URI built without the unpublished flag.
     */
    public int updateTask(ContentResolver contentResolver, long taskId, ContentValues values) {
        return updateTaskAt(contentResolver, DownloadContract.DownloadTasks.getProcessingUri(accountName), taskId,
                values);
    }

    /**
     * Returns the number of rows updated, which is 0 when no row has this _id. The id is bound as
     * a string argument.
     */
    public int updateTaskAt(ContentResolver contentResolver, Uri uri, long taskId,
            ContentValues values) {
        if (uri == null) {
            uri = DownloadContract.DownloadTasks.getProcessingUri(accountName);
        }
        return contentResolver.update(uri, values, "_id=?", new String[] {
                String.valueOf(taskId)
        });
    }

    /**
     * Moves every row in state 104 or 100 to 105 and zeroes rate, then returns the count of
     * changed rows.
     */
    public int pauseActiveTasks(ContentResolver contentResolver) {
        ContentValues values = new ContentValues(2);
        values.put("state", 105);
        values.put("rate", 0);
        return contentResolver.update(DownloadContract.DownloadTasks.getProcessingUri(accountName), values,
                "state=" + 104 + " OR "
                        + "state=" + 100, null);
    }

    /**
     * 将正在下载的任务状态全部改成等待状态
     */
    public int pauseActiveTaskList(ContentResolver contentResolver) {
        // Applies the same change as pauseActiveTasks, but through the scheduler URI instead of
        // the processing URI.
        ContentValues values = new ContentValues(2);
        values.put("state", 105);
        values.put("rate", 0);
        return contentResolver.update(DownloadContract.DownloadTasks.getSchedulerUri(accountName), values,
                "(" + "state=" + 104 + " OR "
                        + "state=" + 100 + ")",
                null);
    }

    /**
     * Reverses the pause methods by setting 105 rows back to 100. Rate is not reset here because
     * the pause methods already zeroed it.
     */
    public void resumeWaitingTasks(ContentResolver contentResolver) {
        ContentValues values = new ContentValues();
        values.put("state", 100);
        contentResolver.update(DownloadContract.DownloadTasks.getProcessingUri(accountName), values, "state=?",
                new String[] {
                        105 + ""
                });
    }

    /**
     * The caller chooses the target table through uri. This method builds the same values as
     * insertTaskFileAt.
     */
    public Uri insertTaskFile(Uri uri, ContentResolver contentResolver, String serverPath,
            String fileTrueMd5, String localPath, long localLastModifyTime, long ownerUk) {

        ContentValues taskFileValues = new ContentValues();
        taskFileValues.put("server_path", serverPath);
        taskFileValues.put("file_true_md5", fileTrueMd5);
        taskFileValues.put("local_path", localPath);
        taskFileValues.put("local_last_modify_time",
                localLastModifyTime);
        taskFileValues.put("owner_uk", ownerUk);

        Uri val = contentResolver.insert(uri, taskFileValues);
        return val;
    }


    public Uri insertTaskFileAt(Uri uri, ContentResolver contentResolver, String serverPath,
            String fileTrueMd5, String localPath, long localLastModifyTime, long ownerUk) {

        ContentValues taskFileValues = new ContentValues();
        taskFileValues.put("server_path", serverPath);
        taskFileValues.put("file_true_md5", fileTrueMd5);
        taskFileValues.put("local_path", localPath);
        taskFileValues.put("local_last_modify_time",
                localLastModifyTime);
        taskFileValues.put("owner_uk", ownerUk);

        return contentResolver.insert(uri, taskFileValues);
    }

    /**
     * The match on server_path ignores case. The caller owns the returned cursor and must close
     * it, and ContentResolver.query may return null.
     */
    public Cursor queryTaskFilesByServerPath(ContentResolver contentResolver, String selectString) {
        Cursor cursor =
                contentResolver.query(DownloadContract.DownloadTaskFiles.getUriForBduss(accountName),
                        DownloadContract.DownloadTaskFiles.Query.projection, "server_path=? COLLATE NOCASE",
                        new String[] {
                            selectString
                        }, null);

        return cursor;
    }

    public Cursor queryTaskFilesByServerPathAndUk(ContentResolver contentResolver,
            String selectString, long uk) {
        // The path is bound as an argument, while the uk value is added to the SQL text as a
        // number.
        Cursor cursor =
                contentResolver.query(DownloadContract.DownloadTaskFiles.getUriForBduss(accountName),
                        DownloadContract.DownloadTaskFiles.Query.projection, "server_path"
                                + "=? COLLATE NOCASE AND " + "owner_uk" + "=" + uk,
                        new String[] {
                            selectString
                        }, null);

        return cursor;
    }

    /**
     * Sends an update that sets _id to -1 with no selection to the download databases URI. What
     * this does is decided by the provider behind that URI.
     */
    public void resetDownloadTaskIds(Context context) {
        ContentValues values = new ContentValues();
        values.put("_id", -1);
        context.getContentResolver().update(DownloadDatabasesContract.getUriForBduss(accountName),
                values, null, null);
    }

    /**
     * Does the same as resetDownloadTaskIds, but for the preview databases URI of this account.
     */
    public void resetPreviewTaskIds(Context context) {
        ContentValues values = new ContentValues();
        values.put("_id", -1);
        context.getContentResolver()
                .update(DatabasesUris.buildUri(accountName), values, null, null);
    }
}
