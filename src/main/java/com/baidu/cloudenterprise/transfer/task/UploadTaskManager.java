/*
 * Creates, restores, retries, pauses, counts and looks up upload tasks for one user through the
 * upload task content provider, using integer state codes (100 waiting, 104 uploading, 105 set by
 * pause, 106 failed). addUploadTasks maps local URIs to remote paths and hands them to
 * UploadBatchTask on a single static executor; that task calls back into queryRemoteFileInfos and
 * notifyTaskChanged. Every URI is built from the user ID, which the constructor turns from null or
 * empty into "". runOnExecutor and shutdownExecutor share a class lock, so a shut-down executor is
 * replaced before new work is queued.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileUris;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.localfile.utility.FilterType;
import com.baidu.cloudenterprise.transfer.base.IUploadFilterable;
import com.baidu.cloudenterprise.transfer.storage.UploadTaskStorage;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadTaskContract;
import com.baidu.cloudenterprise.transfer.storage.db.upload.UploadedFiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTaskManager {
    /**
     * Shared by all instances, so batches from every manager run one at a time in submission
     * order; guarded by the UploadTaskManager.class lock.
     */
    private static ExecutorService executor;
    private final String userId;
    private final String accountName;
    private final String sessionKey;
    private final UploadTaskStorage uploadTaskStorage;

    /**
     * 上传任务管理类的构造函数.
     *
     * @param userId      用户ID
     * @param accountName 用户名
     * @param sessionKey  网盘登录会话ID
     */
    public UploadTaskManager(String userId, String accountName, String sessionKey) {
        // A null or empty user ID becomes "", so the storage object and the URIs built from it
        // never receive null.
        this.userId = TextUtils.isEmpty(userId) ? "" : userId;
        this.accountName = TextUtils.isEmpty(accountName) ? "" : accountName;
        this.sessionKey = sessionKey;
        this.uploadTaskStorage = new UploadTaskStorage(this.userId);
    }

    /**
     * 重试失败的上传任务。
     *
     * @param ids 失败的上传任务ID, 若为空则全部重试
     *            重试任务的处理步骤：
     *            1.删除failed表中的记录
     *            2.插入上传任务表中，状态为等待中
     */
    public void retryFailedTasks(long... ids) {
        NetworkStateHelper.checkNetworkState();
        // Only rows in state 106 are read. With no ids every failed task is retried, otherwise
        // those ids.
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(
                UploadTaskContract.UploadTasks.getContentUri(userId),
                new String[]{"_id", "local_url",
                        "remote_url", "owner_uk",
                        "size", "type",
                        "transmitter_type", "upload_id",
                        "upload_sign", "upload_batch"},
                "state=106"
                        + (ids.length == 0 ? "" : " AND _id IN(" + DownloadTaskQueue.joinIds(ids) + ")"),
                null, null);
        if (cursor != null) {
            try {
                int size = cursor.getCount();
                // One extra slot because the delete operation is placed in front of the inserts.
                ArrayList<ContentProviderOperation> operations = new ArrayList<>(size + 1);
                ArrayList<String> idStrings = new ArrayList<>(size);
                Uri processingUri = UploadTaskContract.UploadTasks.getProcessingUri(userId);
                while (cursor.moveToNext()) {
                    idStrings.add(String.valueOf(cursor.getInt(0)));
                    ContentValues values = new ContentValues(9);
                    values.put("local_url", cursor.getString(1));
                    values.put("remote_url", cursor.getString(2));
                    values.put("owner_uk", cursor.getLong(3));
                    values.put("size", cursor.getLong(4));
                    values.put("type", cursor.getInt(5));
                    values.put("transmitter_type", cursor.getString(6));
                    values.put("upload_id", cursor.getString(7));
                    values.put("upload_sign", cursor.getString(8));
                    values.put("upload_batch", cursor.getString(9));
                    // Each copied row is re-inserted as waiting (100), keeping its upload ID, sign
                    // and batch so the upload can continue.
                    values.put("state", 100);
                    operations.add(ContentProviderOperation.newInsert(processingUri)
                            .withValues(values).build());
                }
                // Inserted at index 0 so the rows are removed from the failed URI before the
                // copies are inserted into the processing URI by the same applyBatch call.
                operations.add(0, ContentProviderOperation.newDelete(
                        UploadTaskContract.UploadTasks.getFailedUri(userId))
                        .withSelection("_id IN("
                                + TextUtils.join(",", idStrings) + ")", null)
                        .build());
                BaseApplication.getInstance().getContentResolver().applyBatch(
                        UploadTaskContract.authority, operations);
            } catch (RemoteException | OperationApplicationException e) {
                // A provider failure ends the retry without reporting it; the finally block still
                // closes the cursor.
                return;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Puts the uploads that were running when the last session ended (state 104) back in the
     * queue.
     */
    public void restoreTasks() {
        ContentValues values = new ContentValues(1);
        values.put("state", 100);
        BaseApplication.getInstance().getContentResolver().update(
                UploadTaskContract.UploadTasks.getSchedulerUri(userId), values,
                "state=?", new String[]{String.valueOf(104)});
    }

    /**
     * 将上传任务状态设置为等待中
     *
     * @param taskId 任务id
     */
    public void markWaiting(int taskId) {
        uploadTaskStorage.updateUploadState(
                BaseApplication.getInstance().getContentResolver(),
                taskId, 100, 0);
    }

    /**
     * 将上传任务状态设置为上传中
     *
     * @param taskId 任务id
     */
    public void markUploading(int taskId) {
        uploadTaskStorage.updateUploadState(
                BaseApplication.getInstance().getContentResolver(),
                taskId, 104, 0);
    }

    /**
     * 获取正在执行的任务个数
     */
    public int countPendingTasks() {
        // Counts rows under the processing URI that are waiting (100) or uploading (104).
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(
                UploadTaskContract.UploadTasks.getProcessingUri(userId),
                new String[]{"COUNT(0)"},
                "state=? OR state=?",
                new String[]{String.valueOf(100),
                        String.valueOf(104)},
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                cursor.close();
            }
        }
        // Also returned when the cursor is null, has no row, or reading it throws.
        return 0;
    }

    /**
     * Checks the network state, then returns whatever pauseActiveUploads returns for this user.
     */
    public int getTaskCount() {
        NetworkStateHelper.checkNetworkState();
        return uploadTaskStorage.pauseActiveUploads(
                BaseApplication.getInstance().getContentResolver());
    }

    public void deleteTasks(List<Integer> ids) {
        uploadTaskStorage.deleteUploadTasks(BaseApplication.getInstance().getContentResolver(), ids);
    }

    /**
     * Checks the network state, then calls resumeWaitingUploads for this user.
     */
    public void clearTasks() {
        NetworkStateHelper.checkNetworkState();
        uploadTaskStorage.resumeWaitingUploads(BaseApplication.getInstance().getContentResolver());
    }

    /**
     * 添加上传文件任务。
     */
    public void addUploadTasks(List<Uri> localUrls, String remoteDir, long ownerUk, IUploadFilterable filter,
                               IUploadProcessorFactory processorFactory, TaskResultReceiver resultReceiver) {
        NetworkStateHelper.checkNetworkState();
        // With a null list no batch is queued; the receiver, if any, gets a failure at once.
        if (localUrls == null) {
            if (resultReceiver != null) {
                resultReceiver.notifyFailure();
            }
            return;
        }
        ArrayList<Pair<String, String>> urls = new ArrayList<>();
        ArrayList<String> serverPaths = new ArrayList<>();
        for (Uri localUrl : localUrls) {
            if (filter != null && !filter.accept(localUrl)) {
                continue;
            }
            // serverPaths and urls are built in the same order, one entry per accepted URI.
            String remoteUrl = buildRemotePath(remoteDir,localUrl);
            serverPaths.add(remoteUrl);
            urls.add(new Pair<>(localUrl.getPath(), remoteUrl));
        }
        if (filter != null) {
            // The filter is reset after each pass over the list.
            filter.reset();
        }
        // Returns before any task row is written; the result arrives later through the receiver.
        runOnExecutor(new UploadBatchTask(this, serverPaths, ownerUk, urls, processorFactory, resultReceiver));
    }

    /**
     * Returns the first row that matches both remote path and owner, wrapped in an
     * UploadSessionTask, or null when there is no URL, no row or a read error.
     */
    public UploadSessionTask getTask(String remoteUrl, long ownerUk) {
        if (remoteUrl == null) {
            return null;
        }
        UploadSessionTask result = null;
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(
                UploadTaskContract.UploadTasks.getContentUri(userId),
                new String[]{"_id", "local_url",
                        "transmitter_type", "state",
                        "type", "size",
                        "offset_size", "remote_url",
                        "owner_uk", "date",
                        "upload_batch", "upload_id",
                        "upload_sign", "need_override"},
                "remote_url=? AND owner_uk="
                        + ownerUk, new String[]{remoteUrl}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new UploadSessionTask(BaseApplication.getInstance(), cursor, userId, accountName,
                            sessionKey);
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    private String buildRemotePath(String home, Uri uri) {
        // Returns null when there is no target directory or no URI.
        if (TextUtils.isEmpty(home) || uri == null) {
            return null;
        }
        // The file's name is appended under home.
        return FileUtils.joinPath(home, FileUtils.encodePath(uri.getLastPathSegment()));
    }

    private void runOnExecutor(Runnable runnable) {
        synchronized (UploadTaskManager.class) {
            // A null or shut-down executor is replaced, so queuing still works after
            // shutdownExecutor.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(runnable);
        }
    }

    public static void shutdownExecutor() {
        synchronized (UploadTaskManager.class) {
            if (executor != null) {
                // shutdownNow drops queued batches, so their receivers are never called, and tries
                // to interrupt the running batch.
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /**
     * Sets state 105 and rate 0 only when the row is waiting or uploading; a task in any other
     * state is left as it is.
     */
    public void pauseTask(int taskId) {
        ContentValues values = new ContentValues(2);
        values.put("state", 105);
        values.put("rate", 0);
        BaseApplication.getInstance().getContentResolver().update(
                UploadTaskContract.UploadTasks.getProcessingUri(userId), values,
                "_id=? AND (state=100 OR state=104)", new String[]{String.valueOf(taskId)});
    }

    /**
     * 通知任务改变，包括任务列表改变以及任务进度改变
     *
     * @param schedulerChanged 任务列表是否改变
     */
    void notifyTaskChanged(boolean schedulerChanged) {
        // Processing and finished listeners are always notified; scheduler listeners only when the
        // flag is true, as in the final commit of UploadBatchTask.
        BaseApplication.getInstance().getContentResolver().notifyChange(
                UploadTaskContract.UploadTasks.processingUri, null, false);
        BaseApplication.getInstance().getContentResolver().notifyChange(
                UploadTaskContract.UploadTasks.finishedUri, null, false);
        if (schedulerChanged) {
            BaseApplication.getInstance().getContentResolver().notifyChange(
                    UploadTaskContract.UploadTasks.schedulerUri, null, false);
        }
    }

    public void notifyTaskListChanged() {
        BaseApplication.getInstance().getContentResolver().notifyChange(
                UploadTaskContract.UploadTasks.schedulerUri, null, false);
    }

    /**
     * Builds a map keyed by server_path; note that info.path is filled from file_md5 and
     * info.offset from client_mtime.
     */
    HashMap<String, TaskFileInfo> queryRemoteFileInfos(Context context, List<String> serverpaths, long ownerUk) {
        HashMap<String, TaskFileInfo> uploadInfoMap = null;
        Cursor cursor = context.getContentResolver().query(
                new CloudFileUris(ownerUk).getFileUri(userId),
                new String[]{"file_md5",
                        "client_mtime",
                        "file_size",
                        "server_path"},
                buildServerPathInClause(serverpaths), null, null);
        if (cursor != null) {
            // Returns null only when the query yields no cursor; a read error leaves the rows read
            // so far in the map.
            uploadInfoMap = new HashMap<>();
            try {
                while (cursor.moveToNext()) {
                    TaskFileInfo info = new TaskFileInfo();
                    info.path = cursor.getString(0);
                    info.offset = cursor.getLong(1);
                    info.size = cursor.getLong(2);
                    uploadInfoMap.put(cursor.getString(3), info);
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                cursor.close();
            }
        }
        return uploadInfoMap;
    }

    /**
     * Quotes each path and doubles its single quotes, e.g. ["/a", "/b's"] gives server_path
     * IN('/a','/b''s'); an empty list gives server_path IN().
     */
    private String buildServerPathInClause(List<String> serverpaths) {
        StringBuilder sb = new StringBuilder();
        sb.append("server_path").append(" IN(");
        for (String serverpath : serverpaths) {
            sb.append("'").append(serverpath.replaceAll("'", "''")).append("',");
        }
        if (sb.lastIndexOf(",") != -1) {
            // Removes the trailing comma after the last quoted path.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 获取符合筛选条件的全部已上传文件的本地文件路径。
     * 注意不要在UI线程中调用。
     */
    public HashSet<String> getLocalUrlsMatching(FilterType filterType) {
        // Reads every uploaded file row and filters by type in memory; the set removes duplicate
        // paths and stays empty when the cursor is null.
        HashSet<String> localUrls = new HashSet<>();
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(
                UploadedFiles.getUploadedFilesUri(userId),
                new String[]{"local_url"},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String localUrl = cursor.getString(0);
                    if (FilterType.matches(localUrl, filterType)) {
                        localUrls.add(localUrl);
                    }
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                cursor.close();
            }
        }
        return localUrls;
    }
}
