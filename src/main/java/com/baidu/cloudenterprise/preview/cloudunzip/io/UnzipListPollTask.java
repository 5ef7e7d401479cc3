/*
 * Polls the server for a list task until it reports "success" or "failed", then caches the
 * resulting entries and reports to the result receiver. While running it listens on the local
 * broadcast bus for a cancel action. A ListTaskCancelReceiver flips the shared volatile cancelled
 * flag, and the loop checks that flag after each query. Each query's progress goes out as an
 * ordered broadcast under a permission. On the terminal status, the path's cached rows are deleted
 * and the new ones inserted. The finally block always resets the flag and unregisters the
 * receiver, so each doWork call starts and ends uncancelled.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipFileInfo;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipListTaskResponse;
import com.baidu.cloudenterprise.preview.cloudunzip.privider.UnzipFileDao;
import com.baidu.cloudenterprise.preview.cloudunzip.privider.UnzipFilesUri;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class UnzipListPollTask extends AbstractCloudJob {

    private String taskId;
    private String filePath;
    private String dirPath;
    /**
     * Volatile because it is written by the cancel receiver's onReceive, which runs outside the
     * polling thread, and read by the loop, which must see the change.
     */
    volatile boolean cancelled = false;
    /**
     * Created with the task, registered at the start of doWork and unregistered in its finally
     * block; it holds this task so it can set cancelled.
     */
    private final BroadcastReceiver cancelReceiver = new ListTaskCancelReceiver(this);

    /**
     * 解压文件列表页结果查询任务（参数略）
     * */
    public UnzipListPollTask(ApiParams params, String taskId, String filePath, String dirPath) {
        super(params);
        this.taskId = taskId;
        this.filePath = filePath;
        this.dirPath = dirPath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWork() {
        // 注册取消广播
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The cancel signal must be sent through LocalBroadcastManager in the same process with
        // exactly this action; a normal context broadcast does not reach this receiver.
        localBroadcastManager.registerReceiver(cancelReceiver, new IntentFilter(
              "com.baidu.cloudenterprise.UNZIPFILE_LIST_TASK_CANCEL"));

        // 结果查询间隔
        long queryInterval = 1000L;
        try {
            UnzipListTaskResponse result = null;
            while (true) {
                // 默认查询间隔
                final long waitTime = 1000L;
                try {
                    // The loop sleeps before every query, the first included: a server
                    // queryInterval of 3 gives a 3000 ms wait, while 0 gives the 1000 ms fallback.
                    if(queryInterval > 0) {
                        Thread.sleep(queryInterval);
                    } else {
                        Thread.sleep(waitTime);
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
                result = queryTask(this.taskId);
                // A null result (no bduss, or a caught security or JSON exception) ends polling
                // and is reported as code 2 below.
                if (result == null) {
                    break;
                }
                // debug message, not logged
                final String progressMessage = "progress =: " + result.progress;
                // Both terminal statuses broadcast progress once more and leave the loop; a
                // "failed" status still goes on to save and sends code 1, with the status in the
                // bundle.
                if ("success".equals(result.status)
                        || "failed".equals(result.status)) {
                    // debug message, not logged
                    final String statusMessage = "status =: " + result.status;
                    broadcastProgress(this.taskId, result);
                    break;
                } else {
                    // Any other status counts as in progress: progress is broadcast and polling
                    // goes on.
                    broadcastProgress(this.taskId, result);
                }
                // Seconds from the server become the next sleep in milliseconds.
                queryInterval = result.queryInterval * 1000L;
                // Cancellation is only seen here, after a query and broadcast, so it can take up
                // to one more sleep and query to take effect.
                if (cancelled) {
                    break;
                }
            }
            // A cancel that arrives even during the final query skips saving, and the receiver
            // gets no result at all.
            if (cancelled) {
                // cancelled by user
                return;
            }
            if (receiver == null) {
                return;
            }
            // Reached only when the loop broke on a null query result.
            if (result == null) {
                // query failed
                receiver.send(2, Bundle.EMPTY);
                return;
            }
            // 解压任务结束
            final String serverPath = filePath + dirPath;
            final UnzipFileDao dao2 = new UnzipFileDao(bduss);
            try {
                // 先删再插，避免重复
                dao2.deleteFile(BaseApplication.getInstance().getContentResolver(), serverPath);
                saveFiles(result, serverPath, dao2);
            } catch (Exception e) {
                if (receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                    return;
                }
            }

            final Bundle bundle = new Bundle();
            // The caller tells success from failure by this status string and the task's errno,
            // since both arrive with code 1.
            bundle.putString("com.baidu.netdisk.extra.UNZIP_TASK_STATUS", result.status);
            bundle.putInt("extra_unzip_task_errno", result.taskErrno);
            receiver.send(1, bundle);

        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
        } finally {
            //解压结束之后， 将标志位  cancelled 置为 false
            cancelled = false;
            // 取消广播注销
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cancelReceiver);
        }
    }

    /**
     * Returns null without calling the API when bduss is null. Security and JSON exceptions are
     * also turned into null, while RemoteException and IOException propagate to doWork's catch
     * blocks.
     */
    private UnzipListTaskResponse queryTask(String taskId) throws RemoteException, IOException {
        if (bduss == null) {
            return null;
        }
        try {
            UnzipFileApi api = new UnzipFileApi(bduss, uid, stoken);
            UnzipListTaskResponse result = api.queryListTask(taskId);
            return result;
        } catch (KeyManagementException e) {
            // ignore the exception
        } catch (UnrecoverableKeyException e) {
            // ignore the exception
        } catch (NoSuchAlgorithmException e) {
            // ignore the exception
        } catch (KeyStoreException e) {
            // ignore the exception
        } catch (JSONException e) {
            // ignore the exception
        }
        return null;
    }

    /**
     * Each call sends the task id and its current progress, using 0 if there is no result.
     */
    private void broadcastProgress(String taskId, UnzipListTaskResponse result) {
        final Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_LIST_PROGRESS");
        intent.putExtra("extra_unzip_list_progress", result == null ? 0 : result.progress);
        intent.putExtra("extra_unzip_list_task_id", taskId);
        // Ordered delivery with a receiver permission: only receivers holding that permission get
        // the intent.
        context.sendOrderedBroadcast(intent, "com.baidu.cloudenterprise.permission.SEND_BROADCAST");
    }
    
    /**
     * Entries come from result.extra.list rather than a top-level list. Rows with empty names are
     * skipped, and isdir equal to 1 marks a directory.
     */
    private void saveFiles(UnzipListTaskResponse result, String serverPath, UnzipFileDao dao2) {
        if (result == null || result.extra.list == null || result.extra.list.isEmpty()) {
            return;
        }
        final Uri unzipFileUri = UnzipFilesUri.buildUri(serverPath, bduss);
        final ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        for (UnzipFileInfo fileInfo : result.extra.list) {
            if (!TextUtils.isEmpty(fileInfo.fileName)) {
                dao2.insertFile(unzipFileUri, resolver, serverPath + fileInfo.fileName, fileInfo.fileName,
                        1 == fileInfo.isdir, fileInfo.size);
            }
        }
    }
}
