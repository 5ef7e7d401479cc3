/*
 * Starts a server-side move or copy of a list of files into destDir and reports the immediate
 * outcome through the receiver. When the server answers with a positive task id, it hands off to
 * the inherited pollTask. Each task response then goes through handleResponse. handleResponse
 * classifies the per-file failures, records them in prefs and in the failed-list table, and
 * updates the local file database. It then broadcasts the outcome together with the destination
 * owner's name. The inherited lastProgress value also acts as the move switch throughout: 0
 * requests a move, and any other value requests a copy.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerBroadcastBean;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerResult;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskListInfoResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.MoveCopyFile;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDaoFactory;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileOperations;
import com.baidu.cloudenterprise.cloudfile.storage.db.FailedListUris;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileManagerTasks;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileUris;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

class CopyMoveTask extends FileManagerTaskPoller {

    /**
     * Each entry's owner uks and ondup value are read in handleResponse, and getDestOwnerName
     * reads the first entry, so the list must be non-empty whenever a broadcast is sent.
     */
    private ArrayList<MoveCopyFile> files;
    private String destDir;
    /**
     * Filled lazily by getDestOwnerName and then reused; stays null until a lookup finds a name.
     */
    private String destOwnerName;

    public CopyMoveTask(ApiParams apiParams,
                        ArrayList<MoveCopyFile> files,
                        String destDir,
                        int lastProgress) {
        super(apiParams);
        this.files = files;
        this.destDir = destDir;
        // lastProgress is an inherited field, and both requestCopyMove and handleResponse derive
        // the move/copy choice from it (0 means move).
        this.lastProgress = lastProgress;
    }

    @Override
    protected void doWork() {
        // requestCopyMove returns null when it swallowed a key-setup or JSON exception, and throws
        // only for remote or IO failures.
        FileManagerResult result;
        try {
            result = requestCopyMove(lastProgress == 0);
        } catch (RemoteException e) {
            // Both error paths return early, so no task id is stored and no polling starts.
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        if (result == null) {
            // 有网络错误
            if (receiver != null) {
                // A null result sends status 2 with no task id and no local database change.
                receiver.send(2, Bundle.EMPTY);
            }
        } else {
            // Stored in the inherited taskId field, which pollTask uses and which also ends up in
            // the failed-list rows and in every broadcast bean.
            taskId = result.taskId;
            // A positive id means the server runs the work as a task: status 3 is sent and polling
            // takes over. An id of 0 or less sends status 1 directly, and handleResponse is not
            // reached from here.
            if (taskId > 0) {
                // 等待完成中...
                if (receiver != null) {
                    receiver.send(3, Bundle.EMPTY);
                }
                pollTask();
            } else {
                // 成功完成
                if (receiver != null) {
                    receiver.send(1, Bundle.EMPTY);
                }
            }
        }
    }

    /**
     * Returns the cached name when it is non-empty. Otherwise it looks up the owner of the first
     * file's destination: for example, if mToOwnerUk equals the signed-in uk, the account nickname
     * is used; if not, the first matching owner_name row is taken.
     */
    private String getDestOwnerName() {
        if (!TextUtils.isEmpty(destOwnerName)) {
            return destOwnerName;
        }

        final long destOwnerUk = files.get(0).mToOwnerUk;
        // When the destination owner equals AccountManager's getUk() value, the account's
        // own nickname is used. Otherwise the shared-file table is queried.
        if (destOwnerUk == AccountManager.getInstance().getUk()) {
            destOwnerName = AccountManager.getInstance().getNickName();
        } else {
            // 从共享文件表查询昵称
            Cursor cursor = context.getContentResolver()
                    .query(ShareFileUris.directoryUri(bduss),
                            new String[]{"owner_name"},
                            "owner_uk=" + destOwnerUk,
                            null,
                            "owner_uk LIMIT 1");
            // A null cursor returns null without caching, so the next broadcast repeats the query.
            if (cursor == null) {
                return null;
            }
            // With no matching row, destOwnerName stays null and later calls query again.
            if (cursor.moveToFirst()) {
                destOwnerName = cursor.getString(0);
            }
            cursor.close();
        }
        String string = "destOwnerName=" + destOwnerName;
        return destOwnerName;
    }

    @Override
    protected int handleTaskResponse(FileManagerTaskResponse response) {
        return handleResponse(response);
    }

    /**
     * Turns a polled task response into local database changes and a broadcast, and returns the
     * overall result code. For example, take a failed response with one -8 entry that has both
     * metas and one -9 entry: opsFailedList gets 1 row, failType1Count is 1 and failedCount is 2,
     * so the result is 3.
     */
    private int handleResponse(FileManagerTaskResponse response) {
        int overallResult = 0;
        // Counts only -9 entries. failedCount counts the -8 entries that have both metas plus the
        // -9 entries, but not the other error codes.
        int failType1Count = 0;  // -9
        int failedCount = 0;

        if (response != null) {
            CloudFileDao cloudFileDao = new CloudFileDao(bduss);
            ArrayList<ContentProviderOperation> opsFailedList = new ArrayList<ContentProviderOperation>();
            ArrayList<String> failedList = new ArrayList<String>();

            // 把后台传回来的错误转义
            if ("failed".equals(response.status)) {
                if (response.list != null && response.list.size() > 0) {
                    for (FileManagerTaskListInfoResponse listInfo : response.list) {
                        //判断是哪种情况
                        if (listInfo.errorCode == -8 &&
                                listInfo.fromMeta != null && listInfo.toMeta != null) {
                            opsFailedList.add(cloudFileDao.buildFailedListInsert(bduss, taskId,
                                    listInfo));
                            failedList.add(listInfo.from);
                            failedCount++;
                        } else if (listInfo.errorCode == -9) {
                            failType1Count++;
                            failedCount++;
                        } else {
                            // Other error codes exclude the path from local updates without adding
                            // a row or raising any count.
                            failedList.add(listInfo.from);
                        }
                    }
                    // 3 = both kinds present, 1 = only -9 entries, 2 = only recorded -8 rows, 0 =
                    // neither, for example when only other codes appear.
                    if (failType1Count > 0 && opsFailedList.size() > 0) {
                        overallResult = 3;
                    } else if (failType1Count > 0) {
                        overallResult = 1;
                    } else if (opsFailedList.size() > 0) {
                        overallResult = 2;
                    }
                }
                // markFailed runs for every "failed" response, including when overallResult stays
                // 0 or the list is empty.
                new FileManagerPrefs().markFailed(overallResult, lastProgress, failType1Count);
            }

            // 批操作列表
            ArrayList<ContentProviderOperation> deleteFiles = new ArrayList<ContentProviderOperation>();

            // 是否需要刷新目标目录
            boolean refresh = false;
            final long myUk = AccountManager.getInstance().getUk();
            ArrayList<String> canMoveList = new ArrayList<String>();
            // Same rule as doWork: lastProgress 0 means the request was a move.
            final boolean isMove = (lastProgress == 0); // 是否是移动操作
            // Both values are overwritten per file, so after the loop they hold the last file's
            // owners, and the refresh and source-delete steps below use only those.
            long toUk = myUk;
            long fromUk = myUk;
            for (MoveCopyFile file : files) {
                String path = file.path;
                fromUk = file.mFromOwnerUk;
                toUk = file.mToOwnerUk;
                // Paths are matched by string equality against the from paths the server reported.
                if (!failedList.contains(file.path)) {
                    // Files sent with the OVERWRITE or NEWCOPY ondup mode are never moved in the
                    // local database; they only mark the destination for refresh.
                    if (FileManagerTasks.OVERWRITE.equals(file.ondup) || FileManagerTasks.NEWCOPY.equals(file.ondup)) {
                        // 只刷新文件列表
                        refresh = true;
                    } else if ((file.mFromOwnerUk != myUk || file.mToOwnerUk != myUk || !isMove)) {
                        // 不是本人的文件或不是移动操作，只刷新
                        refresh = true;
                    } else {
                        // 本人的文件且是移动操作，通过本地数据库进行文件移动
                        deleteFiles.add(cloudFileDao.buildMoveOperation(path, destDir));
                    }
                    // Every path that did not fail is collected here, whichever branch it took;
                    // the list is used for the source-side delete when refresh and move are both
                    // true.
                    canMoveList.add(path);
                }
            }

            // The destination is re-listed only when the last file's destination owner is the
            // signed-in user.
            if (refresh && myUk == toUk) {
                // 目标属于本人时刷新目标目录
                FileTaskDispatcher.enqueueFlagged(new ApiParams(context), destDir, true);
            }

            // 清除上次任务失败列表
            deleteFiles.add(ContentProviderOperation.newDelete(FailedListUris.buildFailedListUri
                    (bduss)).build());
            // The new failed-list inserts come after the table-wide delete in the same batch, so
            // the delete removes the previous task's rows but not these.
            deleteFiles.addAll(opsFailedList);

            // 应用批操作
            ContentResolver cr = context.getContentResolver();
            try {
                // For a move that needs a refresh, the moved paths are first deleted from the
                // source owner's records through an owner-specific dao.
                if (refresh && isMove) {
                    CloudFileOperations fromDao = CloudFileDaoFactory.createDao(bduss, fromUk);
                    fromDao.deleteFiles(context, canMoveList);
                }
                // Both batch exceptions are ignored, so the broadcast below is sent even when the
                // database update failed.
                cr.applyBatch(CloudFileContract.AUTHORITY, deleteFiles);
            } catch (android.os.RemoteException e) {
                // do nothing
            } catch (OperationApplicationException e) {
                // do nothing
            }
            // 通知界面
            sendBroadcast(response, failType1Count, failedCount, overallResult);
        } else {
            // 没收到返回值
            onTaskProgress(null, 0);
        }
        return overallResult;
    }

    @Override
    protected void onTaskProgress(FileManagerTaskResponse response, int progress) {
        // The progress value is carried in the bean's overall-result slot, with both failure
        // counts set to 0.
        sendBroadcast(response, 0, 0, progress);
    }

    /**
     * Sent as an ordered broadcast from the application context. It calls getDestOwnerName every
     * time, which may hit the content resolver until a name has been cached.
     */
    private void sendBroadcast(FileManagerTaskResponse response, int failType1Count, int failedCount, int overallResult) {
        Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_FILE_MANAGER_PROGRESS");
        intent.putExtra("extra_file_manager_result",
                new FileManagerBroadcastBean(taskId, lastProgress, response, failType1Count, failedCount, overallResult,
                        destDir, getDestOwnerName()));
        BaseApplication.getInstance().sendOrderedBroadcast(intent, null);
    }

    /**
     * Always passes OVERWRITE_CODE as the conflict mode. Key-setup and JSON exceptions become
     * null, while RemoteException and IOException reach doWork.
     */
    private FileManagerResult requestCopyMove(boolean isMove) throws RemoteException, IOException {
        FileManagerResult result;

        try {
            CloudFileApi api = new CloudFileApi(bduss, uid, stoken);
            result = api.moveOrCopyFiles(files, destDir, FileManagerTasks.OVERWRITE_CODE, isMove);
        } catch (KeyManagementException e) {
            return null;
        } catch (UnrecoverableKeyException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (KeyStoreException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
        return result;
    }
}
