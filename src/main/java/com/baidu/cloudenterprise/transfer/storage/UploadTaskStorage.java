/*
 * Keeps one account's upload task rows and uploaded local media entries in content providers,
 * sending ContentValues through a caller-supplied ContentResolver. Upload tasks start as
 * processing rows in state 100 or as finished-table rows in state 110, and carry their batch id.
 * Updates by _id always go to the processing table. pauseActiveUploads and resumeWaitingUploads
 * move rows between 100/104 and 105 by matching their current state.
 */
package com.baidu.cloudenterprise.transfer.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.localfile.model.MediaFileItem;
import com.baidu.cloudenterprise.transfer.storage.db.upload.CloseDatabase;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadedFiles;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract;
import com.baidu.cloudenterprise.transfer.task.UploadSessionTask;

import java.util.List;

public class UploadTaskStorage {

    private String accountName;

    public UploadTaskStorage(String accountName) {
        this.accountName = accountName;
    }

    /**
     * The type comes from the task instead of being fixed. An empty or null transmitterType is
     * left out of the row.
     */
    public Uri insertUploadTask(ContentResolver contentResolver, UploadSessionTask uploadTask,
            final boolean unpublished) {

        ContentValues values = new ContentValues();
        values.put("type", uploadTask.type);
        values.put("state", 100);
        values.put("local_url", uploadTask.localUrl);
        values.put("remote_url", uploadTask.remoteUrl);
        values.put("owner_uk", uploadTask.ownerUk);
        values.put("size", uploadTask.size);
        if (!TextUtils.isEmpty(uploadTask.transmitterType)) {
            values.put("transmitter_type", uploadTask.transmitterType);
        }
        values.put("date", System.currentTimeMillis());
        values.put("upload_batch", uploadTask.batchId);
        final Uri val =
                contentResolver.insert(UploadTaskContract.UploadTasks.getProcessingUri(accountName, unpublished), values);
        return val;
    }

    /**
     * Inserts into the finished table with offset_size equal to size. No date is stored.
     */
    public Uri insertPausedUploadTask(ContentResolver contentResolver, UploadSessionTask uploadTask,
            final boolean unpublished) {

        ContentValues values = new ContentValues();
        values.put("type", uploadTask.type);
        values.put("state", 110);
        values.put("local_url", uploadTask.localUrl);
        values.put("remote_url", uploadTask.remoteUrl);
        values.put("owner_uk", uploadTask.ownerUk);
        values.put("size", uploadTask.size);
        values.put("offset_size", uploadTask.size);
        if (!TextUtils.isEmpty(uploadTask.transmitterType)) {
            values.put("transmitter_type", uploadTask.transmitterType);
        }
        values.put("upload_batch", uploadTask.batchId);
        final Uri val =
                contentResolver.insert(UploadTaskContract.UploadTasks.getFinishedUri(accountName, unpublished), values);
        return val;
    }

    /**
     * Deletes through the general content URI instead of the processing URI. The ids are joined
     * into the SQL, so a list of 2 and 5 gives "_id IN (2,5)". Returns the number of rows deleted.
     */
    public int deleteUploadTasks(ContentResolver contentResolver, List<Integer> deleteIdList) {
        return contentResolver.delete(UploadTaskContract.UploadTasks.getContentUri(accountName),
                "_id IN (" + TextUtils.join(",", deleteIdList) + ")", null);
    }

    public int updateUploadState(ContentResolver contentResolver, long taskId, int state,
            int extraInfoNum) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // A zero extraInfoNum is not written, so the existing value is kept.
        if (extraInfoNum != 0) {
            values.put("extra_info_num", extraInfoNum);
        }
        // Uses the same rule as the download side: states 100, 105, 106 and 110 also zero rate.
        switch (state) {
            case 100:
            case 105:
            case 106:
            case 110:
                values.put("rate", 0);
                break;
            default:
                break;
        }
        return updateUploadTask(contentResolver, UploadTaskContract.UploadTasks.getProcessingUri(accountName), taskId,
                values);
    }

    /**
     * The caller must pass a URI, because unlike the download updateTaskAt there is no fallback
     * when it is null.
     */
    public int updateUploadTask(ContentResolver contentResolver, Uri uri, long taskId,
            ContentValues values) {
        return contentResolver.update(uri, values, "_id=?", new String[] {
                String.valueOf(taskId)
        });
    }

    public void resumeWaitingUploads(ContentResolver contentResolver) {
        ContentValues values = new ContentValues(1);
        values.put("state", 100);
        contentResolver.update(UploadTaskContract.UploadTasks.getProcessingUri(accountName), values, "state=?",
                new String[] {
                        105 + ""
                });
    }

    /**
     * Both states are bound as arguments. Returns how many rows were paused.
     */
    public int pauseActiveUploads(ContentResolver contentResolver) {
        ContentValues values = new ContentValues(2);
        values.put("state", 105);
        values.put("rate", 0);
        int effectRowCount =
                contentResolver.update(UploadTaskContract.UploadTasks.getProcessingUri(accountName), values,
                        "(state=? OR state=?)", new String[] {
                                104 + "", 100 + ""
                        });
        return effectRowCount;
    }

    /**
     * The MIME type is stored in the remote_url column, and the file's last-modified value is
     * stored in date.
     */
    public Uri insertLocalMediaFile(ContentResolver contentResolver, MediaFileItem item) {
        Uri val = null;
        ContentValues insertValues = new ContentValues(4);
        insertValues.put("local_url", item.getPath());
        insertValues.put("remote_url", item.getMimeType());
        insertValues.put("size", item.getSize());
        insertValues.put("date", item.getLastModified());
        val = contentResolver.insert(UploadedFiles.getUploadedFilesUri(accountName), insertValues);
        return val;
    }

    public void resetUploadTaskIds(Context context) {
        ContentValues values = new ContentValues();
        values.put("_id", -1);
        // The update goes to one fixed URI that does not depend on accountName, so it is not
        // limited to this account.
        context.getContentResolver().update(CloseDatabase.closeDatabaseUri, values, null, null);
    }
}
