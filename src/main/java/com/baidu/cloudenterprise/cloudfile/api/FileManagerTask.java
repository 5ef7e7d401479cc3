/*
 * Starts a file-management operation on the server and then either polls it or finishes it at
 * once. doWork calls requestTask, which calls renameFile with srcPath, fileName, opType, destPath
 * and fsId, and stores the returned taskid in the inherited taskId field. A positive id goes to
 * pollTask. Any other id updates the local database through saveToDb and sends code 1 to the
 * inherited receiver. handleTaskResponse and onTaskProgress override hooks of
 * FileManagerTaskPoller and report results through the same receiver, with code 1 for success and
 * code 2 for a missing response.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.ManageResponse;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDaoFactory;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 文件管理任务
 * 
 */
class FileManagerTask extends FileManagerTaskPoller {

    /**
     * Full current path of the entry. saveToDb uses it as the old path and takes its parent
     * directory to build the new path.
     */
    private String srcPath;

    /**
     * New name. saveToDb joins it onto the parent of srcPath and also passes it to the database
     * update.
     */
    private String fileName;

    /**
     * Passed unchanged to renameFile. This class never branches on it.
     */
    private int opType;

    /**
     * Destination path, passed unchanged to renameFile.
     */
    private String destPath;

    /**
     * Sent with the request and also given to createDao as its second argument in saveToDb.
     */
    private long fsId;

    /**
     * 构造函数
     * 
     * @param params
     *            api参数
     */
    public FileManagerTask(ApiParams params, String srcPath, String fileName, int opType,
            String destPath, long fsId) {
        super(params);
        this.srcPath = srcPath;
        this.fileName = fileName;
        this.opType = opType;
        this.destPath = destPath;
        this.fsId = fsId;
    }

    @Override
    protected void doWork() {
        try {
            // A null result means requestTask swallowed a key or JSON error. It is reported as
            // code 2, with no taskId stored.
            ManageResponse resp = requestTask();
            if (resp == null) {
                if (receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                }
                return;
            }
            // Stored in the inherited field so that pollTask can use the id of the server task.
            taskId = resp.taskid;
        } catch (RemoteException e) {
            // Remote and network errors return before taskId is read, so neither polling nor the
            // database update happens.
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        // The code splits on the sign of the task id. For example, a taskid of 17 starts polling,
        // while 0 updates the database and reports code 1 right away.
        if (taskId > 0) {
            pollTask();
        } else {
            saveToDb();
            if (receiver != null) {
                receiver.send(1, Bundle.EMPTY);
            }
        }
    }

    /**
     * 请求文件管理
     * 
     * @return 文件管理任务的相关信息
     * @throws RemoteException
     *             远程异常
     * @throws IOException
     *             IO异常
     */
    private ManageResponse requestTask() throws RemoteException, IOException {
        ManageResponse resp = null;
        try {
            // A new client is built for each request from the credentials held by the base class.
            CloudFileApi api = new CloudFileApi(bduss, uid, stoken);
            // The five security and JSON exceptions below are caught and ignored, so resp stays
            // null. RemoteException and IOException still propagate to doWork.
            resp = api.renameFile(srcPath, fileName, opType, destPath, fsId);
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }
        return resp;
    }

    private void saveToDb() {
        // 在数据库中将旧文件名更新为最新的文件名
        String src = FileUtils.joinPath(FileUtils.getParentPath(srcPath), fileName);
        // Gives updateFile the old path srcPath, the rebuilt path src and the bare fileName.
        CloudFileDaoFactory.createDao(bduss, fsId).updateFile(context, srcPath, src, fileName);
    }

    /**
     * Only the status "success" updates the database and sends code 1. Any other status reports
     * the error code of the first list entry, and nothing is sent when the list is null, empty or
     * starts with null. A null response sends code 2, as in doWork. The return value is always 0.
     */
    @Override
    protected int handleTaskResponse(FileManagerTaskResponse resp) {

        if (resp == null) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
        } else if ("success".equals(resp.status)) {
            saveToDb();
            
            if (receiver != null) {
                receiver.send(1, Bundle.EMPTY);
            }
        } else {
            if (resp.list != null && !resp.list.isEmpty() && resp.list.get(0) != null) {
                ResultUtils.sendRemoteError(
                        new RemoteException(resp.list.get(0).errorCode, null), receiver);
            }
        }

        return 0;
    }

    @Override
    protected void onTaskProgress(FileManagerTaskResponse resp, int progress) {
        // Only progress value 4 is reported, as a network error. All other values are ignored
        // here.
        if (progress == 4) {
            ResultUtils.sendNetworkError(receiver);
        }
    }
}
