/*
 * Static entry points that wrap each cloud-file operation in its job class and submit it to the
 * scheduler ApiUtils returns for the params' context. Each method except enqueueRemoteQuery first
 * checks isValidParams and does nothing when that fails, so the caller then gets no receiver
 * reply. Results reach callers through the receiver carried in ApiParams, using whatever codes
 * each job sends. SyncCursorTask calls startSync itself to fetch the next page of changes.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.FilePathInfo;
import com.baidu.cloudenterprise.cloudfile.api.model.MoveCopyFile;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;

import java.util.ArrayList;
import java.util.List;

public class FileTaskDispatcher extends ApiUtils {

    /**
     * Submits one diff page; SyncCursorTask resubmits through here for as long as the server
     * reports more changes.
     */
    public static void startSync(ApiParams params) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new SyncCursorTask(params));
        }
    }

    /**
     * Skips the server call and replies code 1 when a completed diff lies within the configured
     * frequency window.
     */
    public static void startThrottledSync(ApiParams params) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new ThrottledSyncTask(params));
        }
    }

    public static void enqueueFlagged(ApiParams params, final String cloudPath, final boolean flagedSync) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(
                    new ListDirectoryTask(params, cloudPath, flagedSync));
        }
    }

    /**
     * Enqueue task to create a file or folder on the server.
     * The receiver gets 1 with the new fs id on success, 2 otherwise.
     */
    public static void enqueueCreateFile(ApiParams params,
            String cloudPath,
            Boolean autoRename,
            int isdir,
            long parentFsId) {
        // autoRename is unboxed for CreateFileTask's boolean parameter, so it must not be null or
        // the call throws NullPointerException.
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(
                    new CreateFileTask(params, cloudPath, autoRename, isdir, parentFsId));
        }
    }

    public static void enqueueFileOperation(ApiParams params,
            List<FilePathInfo> paths, List<Long> fsls,
            int page, int num, int sort_name) {
        if (isValidParams(params)) {
            // Same as enqueueFileOperationExt with sort_order and returnInfoFlag both fixed at 0.
            getScheduler(params.getContext()).submit(
                    new ListFilesTask(params, paths, fsls, page, num, sort_name, 0, 0));
        }
    }

    public static void enqueueFileOperationExt(ApiParams params,
            List<FilePathInfo> paths, List<Long> fsls,
            int page, int num, int sort_name, int sort_order, int returnInfoFlag) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(
                    new ListFilesTask(params, paths, fsls, page, num, sort_name, sort_order, returnInfoFlag));
        }
    }

    public static void enqueueCacheUpdate(ApiParams params, long lastSyncTime, int maxInfoLimit) {
        if (isValidParams(params)) {
            // Passes lastSyncTime and maxInfoLimit to SyncShareMembersTask; ShareToUsersTask
            // builds the same task with an fs id and 1 instead.
            getScheduler(params.getContext()).submit(new SyncShareMembersTask(params, lastSyncTime, maxInfoLimit));
        }
    }

    public static void enqueueTransfer(ApiParams params, String mFrom, String mTo, int mOperateType,
            String mCollections, long targetUserId) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new FileManagerTask(params, mFrom, mTo,
                    mOperateType, mCollections, targetUserId));
        }
    }

    public static void enqueueDeletePaths(ApiParams params,
            ArrayList<String> paths, final int mode, String targetDir, long userId) {
        if (isValidParams(params)) {
            // mode decides whether DeletePathsTask answers with receiver codes or with progress
            // broadcasts.
            getScheduler(params.getContext()).submit(new DeletePathsTask(params, paths, mode, targetDir, userId));
        }
    }

    public static void enqueueMoveCopy(ApiParams params,
            ArrayList<MoveCopyFile> moveCopyFiles, String destDir) {
        if (isValidParams(params)) {
            // enqueueMoveCopy and enqueueCopyFiles differ only in the last CopyMoveTask argument,
            // 0 here and 3 below.
            getScheduler(params.getContext()).submit(new CopyMoveTask(params, moveCopyFiles,
                    destDir, 0));
        }
    }

    public static void enqueueCopyFiles(ApiParams params,
            ArrayList<MoveCopyFile> moveCopyFiles, String destDir) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new CopyMoveTask(params, moveCopyFiles,
                    destDir, 3));
        }
    }

    public static void enqueueCreateShareLink(ApiParams params,
            List<Long> fsIds, String password, long expireDays) {
        if (isValidParams(params)) {
            // expireDays becomes the task's time value unchanged.
            getScheduler(params.getContext()).submit(new CreateShareLinkTask(params, fsIds, password, expireDays));
        }
    }

    public static void enqueueRemoteQuery(ApiParams params,
            String path, int from, int count, String extraCategory, int sort) {
        // Submits without the isValidParams check the other methods make, reading the context from
        // params directly.
        getScheduler(params.getContext()).submit(new SearchTask(params, path, from, count, extraCategory, sort));
    }

    public static void enqueueShareUpdate(ApiParams params,
            long shareid, long targetUserId, int shareType, ArrayList<ShareUserItemInfo> users) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new ShareUsersTask(params, shareid, targetUserId, shareType, users));
        }
    }

    public static void enqueueShareToUsers(ApiParams params,
            long fsId, int type, int flags, ArrayList<ShareUserItemInfo> users) {
        if (isValidParams(params)) {
            // type and flags reach ShareToUsersTask as given; it reads bit 2 of flags only when
            // type is 1.
            getScheduler(params.getContext()).submit(new ShareToUsersTask(params, fsId, type, flags, users));
        }
    }

    public static void enqueueShareCancel(ApiParams params, long shareid, long targetUserId,
            ArrayList<ShareUserItemInfo> shareUsers) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new ShareToUsersTask2(params, shareid, targetUserId, shareUsers));
        }
    }
}
