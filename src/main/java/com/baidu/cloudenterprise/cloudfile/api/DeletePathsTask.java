/*
 * Deletes cloud paths for a user while keeping the local file table in step, then reports either
 * directly or through a polled server task. doWork first marks the paths pending through the DAO's
 * purgeFiles, then calls requestDeletePaths. A null reply, IOException or RemoteException clears
 * the pending marks and reports failure, and errno 3 reports the server's numLimit. A positive
 * taskId starts the inherited pollTask, whose replies come back through handleTaskResponse;
 * otherwise the paths the server returns are deleted locally at once. When mode equals
 * OVERWRITE_CODE, polled results go out as ordered broadcasts from onTaskProgress instead of
 * receiver codes.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerBroadcastBean;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerResult;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskListInfoResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskResponse;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDaoFactory;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileManagerTasks;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class DeletePathsTask extends FileManagerTaskPoller {

    /**
     * Used both as the request list and for bookkeeping: doWork's removeAll shrinks it in place to
     * the paths the server did not confirm.
     */
    private ArrayList<String> paths;

    /**
     * Compared with FileManagerTasks.OVERWRITE_CODE to choose between progress broadcasts and
     * receiver codes.
     */
    private int mode;

    private String targetDir;

    private long userId;

    public DeletePathsTask(final ApiParams params, final ArrayList<String> paths, int mode,
            String targetDir, long userId) {
        super(params);
        this.paths = paths;
        this.mode = mode;
        this.targetDir = targetDir;
        this.userId = userId;
        // lastProgress is inherited and goes into every FileManagerBroadcastBean built by
        // onTaskProgress.
        lastProgress = 1;
    }

    @Override
    protected void doWork() {
        int size = paths.size();
        String s = "paths.size():" + size;
        Bundle bundle;
        // DAO exceptions from purgeFiles and deleteFiles land in the outer catch, and the finally
        // block clears pending marks on every exit, early returns included.
        try {

            //先置为pending态
            CloudFileDaoFactory.createDao(bduss, userId).purgeFiles(context, paths);
            FileManagerResult response = null;

            try {
                response = requestDeletePaths();
                // A null reply means requestDeletePaths hit a key-store, TLS or JSON exception, so
                // no server answer exists; the pending marks are cleared and code 2 is sent.
                if (response == null) {
                    clearPendingPaths(paths);
                    if (receiver != null) {
                        receiver.send(2, Bundle.EMPTY);
                    }
                    return;
                }
            } catch (IOException e) {
                clearPendingPaths(paths);
                ResultUtils.sendNetworkError(receiver);
                return;
            } catch (RemoteException e) {
                clearPendingPaths(paths);
                ResultUtils.sendRemoteError(e, receiver);
                return;
            }

            // errno 3 sends code 2 carrying errno under ERROR and numLimit under RESULT_FAILED;
            // nothing is deleted locally, and the finally still clears the pending marks.
            if (response.errno == 3) {
                if (receiver != null) {
                    bundle = new Bundle();
                    bundle.putInt("com.baidu.cloudenterprise.ERROR", response.errno);
                    bundle.putInt("com.baidu.cloudenterprise.RESULT_FAILED", response.numLimit);
                    receiver.send(2, bundle);
                }
                return;
            }

            // Stored in the inherited field that onTaskProgress writes into each broadcast bean,
            // so it is set before polling starts.
            taskId = response.taskId;
            if (taskId > 0) {
                // In OVERWRITE_CODE mode, code 3 tells the receiver that the deletion continues as
                // a server task.
                if (receiver != null && mode == FileManagerTasks.OVERWRITE_CODE) {
                    receiver.send(3,
                            Bundle.EMPTY);
                }
                pollTask();
            } else {
                // Without a task id the server answered synchronously, and response.paths lists
                // the paths it deleted; those rows are removed from the local table.
                List<String> deletedSuccessPaths = response.paths;
                if (deletedSuccessPaths != null) {
                    int deletedSuccessSize = deletedSuccessPaths.size();
                    String deleteSuccessSizeLog = "deletedSuccessPaths.size():"
                            + deletedSuccessSize;
                    CloudFileDaoFactory.createDao(bduss, userId).deleteFiles(context, deletedSuccessPaths);
                }
                if (receiver != null) {
                    // Success needs removeAll to change the list, meaning at least one confirmed
                    // path was among those requested. Requested [a, b] with [b] returned gives
                    // true, code 1, and paths becomes [a]; [] returned gives false and code 2.
                    boolean success = deletedSuccessPaths != null && this.paths
                            .removeAll(deletedSuccessPaths);
                    if (success) {
                        receiver.send(1,
                                Bundle.EMPTY);
                    } else {
                        receiver.send(2,
                                Bundle.EMPTY);
                    }
                }
            }
        } catch (android.os.RemoteException | OperationApplicationException e) {
        } finally {
            // Runs on every exit; after a synchronous success paths holds only unconfirmed
            // entries, so just their pending marks are cleared here.
            clearPendingPaths(paths);
        }
    }

    /**
     * DAO exceptions are caught so that cleanup in a catch or finally block does not throw out of
     * doWork.
     */
    private void clearPendingPaths(ArrayList<String> pendingPaths) {
        try {
            CloudFileDaoFactory.createDao(bduss, userId).removeFiles(context, pendingPaths);
        } catch (android.os.RemoteException | OperationApplicationException e) {
        }
    }

    FileManagerResult requestDeletePaths() throws IOException, RemoteException {
        FileManagerResult response = null;
        try {
            CloudFileApi fileApi = new CloudFileApi(bduss, uid, stoken);
            // The operation code sent is OVERWRITE_CODE whatever mode holds; mode only steers how
            // results are reported.
            response = fileApi.deleteFiles(paths, FileManagerTasks.OVERWRITE_CODE, targetDir,
                    userId);
        } catch (KeyManagementException | UnrecoverableKeyException
                | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
        }
        return response;
    }

    /**
     * Starts from all requested paths and drops each one whose list item has an errorCode other
     * than 0 or -9, so -9 counts as deleted. With paths [a, b, c], b at errorCode 5 and c at -9,
     * [a, c] remain and the task counts as a success. An empty or missing list keeps every path.
     * Every branch returns 0.
     */
    @Override
    protected int handleTaskResponse(FileManagerTaskResponse response) {
        if (response == null) {
            handleTaskFailure(null);
        } else {
            ArrayList<String> successRemoveDeletedPaths = new ArrayList<String>();
            successRemoveDeletedPaths.addAll(paths);
            //部分删除文件成功
            if (response.list != null && response.list.size() > 0) {
                //根据失败的item，移除相关的pendingRemove文件
                for (FileManagerTaskListInfoResponse item : response.list) {
                    if (item.errorCode != 0 && item.errorCode != -9) {
                        successRemoveDeletedPaths.remove(item.path);
                    }
                }
            }

            if (successRemoveDeletedPaths.size() > 0) {
                //被删除的文件大于0，认为操作成功。
                if (mode == FileManagerTasks.OVERWRITE_CODE) {
                    // status is forced to "success" before broadcasting with progress 0, so
                    // listeners see success even when some items failed.
                    response.status = "success";
                    onTaskProgress(response, 0);
                } else if (receiver != null) {
                    receiver.send(1, Bundle.EMPTY);
                }
            } else {
                handleTaskFailure(response);
            }

            // Runs on the failure branch too, where the list is empty; DAO exceptions are caught.
            try {
                CloudFileDaoFactory.createDao(bduss, userId).deleteFiles(context, successRemoveDeletedPaths);
            } catch (android.os.RemoteException | OperationApplicationException e) {
            }
        }
        return 0;
    }

    /**
     * Accepts null when the poll produced no reply: in OVERWRITE_CODE mode it broadcasts progress
     * 1, otherwise it sends code 2 with taskErrno under ERROR when a response exists.
     */
    private void handleTaskFailure(FileManagerTaskResponse response) {
        if (mode == FileManagerTasks.OVERWRITE_CODE) {
            onTaskProgress(response, 1);
        } else if (receiver != null) {
            Bundle bundle = new Bundle();
            if (response != null) {
                bundle.putInt("com.baidu.cloudenterprise.ERROR", response.taskErrno);
            }
            receiver.send(2, bundle);
        }
    }

    @Override
    protected void onTaskProgress(FileManagerTaskResponse response, int progress) {
        Intent broadcastIntent = new Intent("com.baidu.cloudenterprise.ACTION_FILE_MANAGER_PROGRESS");
        broadcastIntent.putExtra("extra_file_manager_result",
                new FileManagerBroadcastBean(taskId, lastProgress, response,
                        0, 0,
                        progress, null, null));
        BaseApplication.getInstance().sendOrderedBroadcast(broadcastIntent, null);
    }
}
