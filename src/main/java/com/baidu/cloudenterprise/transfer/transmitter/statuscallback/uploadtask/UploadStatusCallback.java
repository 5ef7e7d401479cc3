/*
 * Saves an upload task's progress and outcome through a ContentResolver and broadcasts the result
 * to listeners. Progress updates write the offset and rate to the task's processing URI. Failure
 * and completion read the task row by id, record a final state through UploadTaskStorage, and
 * broadcast message 102 with the task id, the state and the local and remote paths. On completion
 * the uploaded file is also recorded as a local media item. All three callbacks share one storage
 * helper, and progress updates reuse one ContentValues.
 */
package com.baidu.cloudenterprise.transfer.transmitter.statuscallback.uploadtask;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.localfile.model.MediaFileItem;
import com.baidu.cloudenterprise.transfer.storage.UploadTaskStorage;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract;
import com.baidu.cloudenterprise.transfer.transmitter.statuscallback.IStatusCallback;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

/**
 * 存储层状态回调.
 *
 */
public class UploadStatusCallback implements IStatusCallback {
    private final ContentResolver resolver;
    private final int taskId;
    private final String taskKey;

    /**
     * Built from the task key in the constructor; every state and progress write goes through it.
     */
    private final UploadTaskStorage storage;

    /**
     * Reused by each onProgress call instead of building a new map per update, so it must be
     * cleared before each use.
     */
    private final ContentValues values;
    /**
     * Processing URI for this task key, read only by onProgress; onFailed and onCompleted build
     * their own per-row URI in a local that shadows this field.
     */
    private Uri uri;

    public UploadStatusCallback(ContentResolver resolver,
                                String taskKey, int taskId) {
        this.resolver = resolver;
        this.taskId = taskId;
        this.taskKey = taskKey;
        storage = new UploadTaskStorage(taskKey);

        uri = UploadTaskContract.UploadTasks.getProcessingUri(taskKey);

        values = new ContentValues();
    }

    @Override
    public void onFailed(int statusCode) {
        // Addresses this task's own row (content URI plus task id) to read the paths the broadcast
        // needs.
        final Uri uri = ContentUris.withAppendedId(
                UploadTaskContract.UploadTasks.getContentUri(taskKey), taskId);
        final Cursor cursor = resolver.query(uri, new String[]{
                "type", "local_url",
                "remote_url"}, null, null,
                null);
        // A null cursor or an empty result means nothing is stored or broadcast for this failure.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cursor.getInt(0);

                    String localUrl = cursor.getString(1);
                    String remoteUrl = cursor.getString(2);

                    int status;
                    int errorCode;
                    // map the transfer error to the stored task status and extra info number
                    switch (statusCode) {
                        // Codes 101, 102 and 2003 give status 100 with extra 0, while 103 gives
                        // status 100 and passes 103 on as the extra number.
                        case 101:
                            status = 100;
                            errorCode = 0;
                            break;
                        case 102:
                            status = 100;
                            errorCode = 0;
                            break;
                        case 103:
                            status = 100;
                            errorCode = 103;
                            break;
                        // Codes 2000 to 2010, except 2002 and 2004, give status 106 with extra
                        // numbers 1 to 8 in order; for example 2005 gives status 106 and extra 3.
                        case 2000:
                            status = 106;
                            errorCode = 1;
                            break;
                        case 2001:
                            status = 106;
                            errorCode = 2;
                            break;
                        case 2003:
                            status = 100;
                            errorCode = 0;
                            break;
                        case 2005:
                            status = 106;
                            errorCode = 3;
                            break;
                        case 2006:
                            status = 106;
                            errorCode = 4;
                            break;
                        case 2007:
                            status = 106;
                            errorCode = 5;
                            break;
                        case 2008:
                            status = 106;
                            errorCode = 6;
                            break;
                        case 2009:
                            status = 106;
                            errorCode = 7;
                            break;
                        case 2010:
                            status = 106;
                            errorCode = 8;
                            break;
                        // Any unlisted code, 2002 and 2004 included, gives status 106 with extra
                        // 0.
                        default:
                            status = 106;
                            errorCode = 0;
                            break;
                    }
                    // The same status and extra number go to both storage and the broadcast, and
                    // the state is stored first.
                    storage.updateUploadState(resolver, taskId,
                            status, errorCode);
                    sendStatusBundle(localUrl, remoteUrl, status,
                            errorCode);
                }
            } catch (Exception e) {
            } finally {
                // Closed in finally so the cursor is released even when storage or the broadcast
                // throws, since the catch discards the exception.
                cursor.close();
            }
        }
    }

    @Override
    public void onCompleted(String url) {
        // State 110 is stored before the row is read, so it is recorded even if the query then
        // returns nothing.
        storage.updateUploadState(resolver, taskId,
                110, 0);
        final Uri uri = ContentUris.withAppendedId(
                UploadTaskContract.UploadTasks.getContentUri(taskKey), taskId);
        final Cursor cursor = resolver.query(uri, new String[]{
                        "local_url",
                        "remote_url",
                        "type"}, null, null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    FileNameUtil.getTypeName(cursor.getInt(2));
                    String localUrl = cursor.getString(0);
                    String remoteUrl = cursor.getString(1);
                    // Listeners get state 110 with both paths before the file is added to the
                    // local media records.
                    sendUrlBundle(localUrl, remoteUrl);
                    // The media record is built from the uploaded file's local path and remote
                    // path.
                    storage
                            .insertLocalMediaFile(resolver,
                                    MediaFileItem.fromPath(
                                            localUrl,
                                            remoteUrl));
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public int onProgress(long currentLen, long rate) {
        // Clearing drops any rate left from the previous call, so a call with a rate of zero or
        // less writes only the offset.
        values.clear();

        values.put("offset_size", currentLen);
        // Example: onProgress(4096, 0) sends only offset_size 4096 to the update, with no rate
        // column.
        if (rate > 0) {
            values.put("rate", rate);
        }
        // Returns whatever updateUploadTask returns for the processing URI and task id.
        return storage.updateUploadTask(resolver, uri, taskId, values);
    }

    /**
     * The bundle carries both paths and the extra number under extra_info_num; the status travels
     * as a message argument, not inside the bundle.
     */
    private void sendStatusBundle(String localUrl, String remoteUrl,
                                  int status, int errorCode) {
        final Bundle bundle = new Bundle(3);
        bundle.putString("local_url", localUrl);
        bundle.putString("remote_url", remoteUrl);
        bundle.putInt("extra_info_num", errorCode);
        // Both broadcasts in this class use message 102, with the task id and the status as its
        // two arguments.
        MessageDispatcher.broadcastMessage(102,
                taskId, status, bundle);
    }

    /**
     * Completion counterpart of sendStatusBundle: the same message and paths, a fixed state of
     * 110, and no extra number.
     */
    private void sendUrlBundle(String localUrl, String remoteUrl) {
        final Bundle bundle = new Bundle(2);
        bundle.putString("local_url", localUrl);
        bundle.putString("remote_url", remoteUrl);
        MessageDispatcher.broadcastMessage(102,
                taskId, 110, bundle);
    }
}
