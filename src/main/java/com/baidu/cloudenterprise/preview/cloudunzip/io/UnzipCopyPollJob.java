/*
 * Polls a server copy task by its id until the task reports success or failed, the query returns
 * nothing, or a cancel broadcast stops it. Each round sends an ordered progress broadcast, and the
 * final status, success count and error number go to the result receiver. Two local receivers
 * share state with the loop through volatile fields: CancelReceiver sets cancelled2, and
 * HideReceiver changes uiMode, which picks the dialog or notification action for each broadcast.
 * Both receivers are registered at the start of doWork and unregistered in its finally block.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipCopyTaskResponse;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipTaskFailFileBean;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class UnzipCopyPollJob extends AbstractCloudJob {
    /**
     * Set by CancelReceiver on the broadcast thread, checked at the end of each loop round, and
     * reset to false when doWork finishes.
     */
    volatile boolean cancelled2 = false;
    private final BroadcastReceiver cancelReceiver = new CancelReceiver(this);
    private final BroadcastReceiver hideReceiver = new HideReceiver(this);
    private long copyToUk;
    private String fileName;
    private String toPath;
    private int taskType;
    /**
     * A value of 1 routes broadcasts to the dialog action; any other value, such as the 2 set by
     * HideReceiver, routes them to the notification action.
     */
    volatile int uiMode = 1;
    /**
     * Compared with the task id in cancel broadcasts; it is package-private so CancelReceiver can
     * read it.
     */
    String taskId;

    public UnzipCopyPollJob(ApiParams apiParams, int copyType, String taskId,
                            String filename, String topath, long toUk) {
        super(apiParams);
        this.taskType = copyType;
        this.taskId = taskId;
        this.fileName = filename;
        this.toPath = topath;
        this.copyToUk = toUk;
    }

    @Override
    protected void doWork() {
        // Used as a fallback: the first failed file's error code is sent when the task itself
        // reports errno 0.
        int errorNo = 0;
        LocalBroadcastManager.getInstance(context).registerReceiver(cancelReceiver,
                new IntentFilter("com.baidu.cloudenterprise.ACTION_UNZIP_TASK_CANCEL"));

        LocalBroadcastManager.getInstance(context).registerReceiver(hideReceiver,
                new IntentFilter("com.baidu.cloudenterprise.ACTION_UNZIP_TASK_HIDE"));
        // The first round waits one second. Later rounds wait the server's queryInterval in
        // seconds, so 3 gives 3000 ms, and a non-positive interval falls back to one second.
        long interval = 1000L;
        try {
            UnzipCopyTaskResponse response;
            // Poll the copy task until it ends, fails to answer or is cancelled
            do {
                try {
                    if (interval > 0) {
                        Thread.sleep(interval);
                    } else {
                        Thread.sleep(1000L);
                    }
                } catch (InterruptedException e) {
                }
                // A null reply, from a missing bduss or a security or JSON error, sends a failed
                // broadcast and ends polling with response still null.
                response = queryCopyTask(taskId);
                if (response == null) {
                    sendFailed(taskId, fileName, toPath);
                    break;
                }
                String progressLog = "progress =: " + response.progress;
                // A terminal status still gets one last progress broadcast before the loop exits,
                // so listeners see the final state.
                if ("success".equals(response.status) || "failed".equals(response.status)) {
                    String statusLog = "status =: " + response.status;
                    sendProgress(taskId, fileName, toPath, response);
                    break;
                }
                sendProgress(taskId, fileName, toPath, response);
                interval = response.queryInterval * 1000L;
            } while (!this.cancelled2);

            // After a cancel nothing is sent to the receiver.
            if (this.cancelled2) {
                return;
            }
            if (receiver == null) {
                return;
            }
            if (response == null) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                Bundle data = new Bundle();
                data.putString("com.baidu.netdisk.extra.UNZIP_TASK_STATUS", response.status);
                // The success count is added only for a successful task that has extra data.
                if ("success".equals(response.status) && response.extra != null) {
                    data.putInt("com.baidu.netdisk.extra.UNZIP_COPY_SUCCESS_FILE_SIZE", response.extra.successFileNum);
                }

                if (response.extra != null && response.extra.failList != null && response.extra.failList.size() > 0) {
                    UnzipTaskFailFileBean failFileBean = response.extra.failList.get(0);
                    if (failFileBean != null && failFileBean.errorCode != 0) {
                        errorNo = failFileBean.errorCode;
                    }
                }
                // A nonzero task errno takes priority over the failed files. For example,
                // taskErrno 0 with a first failed file whose code is 31 sends 31.
                if (response.taskErrno != 0) {
                    data.putInt("extra_unzip_task_errno", response.taskErrno);
                } else {
                    data.putInt("extra_unzip_task_errno", errorNo);
                }
                receiver.send(1, data);
                if (taskType == 2) {
                    "success".equals(response.status);
                }
            }
        } catch (RemoteException remoteException) {
            // Remote and IO errors are reported to the receiver and also broadcast as a failed
            // status, so progress listeners see the failure too.
            ResultUtils.sendRemoteError(remoteException, receiver);
            sendFailed(taskId, fileName, toPath);
        } catch (IOException localIOException) {
            ResultUtils.sendNetworkError(receiver);
            sendFailed(taskId, fileName, toPath);
        } finally {
            // Prefs are marked finished here only when no cancel happened, because CancelReceiver
            // marks them itself.
            if (!this.cancelled2) {
                new FileManagerPrefs().markSuccess();
            }
            this.cancelled2 = false;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cancelReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(hideReceiver);
        }
    }

    /**
     * Returns null when bduss is missing or on key-store or JSON errors; remote and IO errors
     * propagate to the catch blocks in doWork.
     */
    private UnzipCopyTaskResponse queryCopyTask(String taskId) throws RemoteException, IOException {
        if (bduss == null) {
            return null;
        }
        UnzipCopyTaskResponse response = null;
        try {
            UnzipFileApi api = new UnzipFileApi(bduss, uid, stoken);
            response = api.queryCopyTask(taskId);

        } catch (KeyManagementException e) {
            response = null;
        } catch (UnrecoverableKeyException e) {
            response = null;
        } catch (NoSuchAlgorithmException e) {
            response = null;
        } catch (KeyStoreException e) {
            response = null;
        } catch (JSONException e) {
            response = null;
        }
        return response;
    }

    /**
     * Builds an ordered broadcast, limited to holders of the app's send permission, that carries
     * the task id, status, progress, file name, target path, task type, job type 1 and target uk.
     * A null response is sent as progress 0 and status failed.
     */
    private void sendProgress(String taskId, String filename, String topath, UnzipCopyTaskResponse response) {
        Intent intent = null;
        int progress = 0;
        if (uiMode == 1) {
            intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_DIALOG_PROGRESS");
        } else {
            intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        }
        intent.putExtra("extra_unzip_task_progress", response == null ? progress : response.progress);
        intent.putExtra("extra_unzip_task_id", taskId);
        intent.putExtra("extra_unzip_task_status", response == null ? "failed" : response.status);
        intent.putExtra("extra_unzip_task_filename", filename);
        intent.putExtra("extra_unzip_task_topath", topath);
        intent.putExtra("extra_unzip_task_type", taskType);
        intent.putExtra("extra_unzip_job_type", 1);
        intent.putExtra("extra_unzip_copy_to_uk", copyToUk);

        if (response != null && "success".equals(response.status) && response.extra != null) {
            intent.putExtra("extra_unzip_copy_success_file_size", response.extra.successFileNum);
        }

        // Follows the same errno rule as doWork: the task errno if nonzero, else the first failed
        // file's nonzero code, else 0.
        int errorNo = 0;
        if (response != null && response.extra != null && response.extra.failList != null && response.extra.failList.size() > 0) {
            UnzipTaskFailFileBean failFileBean = response.extra.failList.get(0);
            if (failFileBean != null && failFileBean.errorCode != 0) {
                errorNo = failFileBean.errorCode;
            }
        }

        if (response != null && response.taskErrno != 0) {
            intent.putExtra("extra_unzip_task_errno", response.taskErrno);
        } else {
            intent.putExtra("extra_unzip_task_errno", errorNo);
        }

        context.sendOrderedBroadcast(intent, "com.baidu.cloudenterprise.permission.SEND_BROADCAST");
    }

    /**
     * Works like sendProgress for a failure, but sends no progress, success count or errno extras.
     */
    private void sendFailed(String taskId, String filename, String topath) {
        Intent intent = null;
        if (uiMode == 1) {
            intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_DIALOG_PROGRESS");
        } else {
            intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        }
        intent.putExtra("extra_unzip_task_id", taskId);
        intent.putExtra("extra_unzip_task_status", "failed");
        intent.putExtra("extra_unzip_task_filename", filename);
        intent.putExtra("extra_unzip_task_topath", topath);
        intent.putExtra("extra_unzip_task_type", taskType);
        intent.putExtra("extra_unzip_job_type", 1);
        intent.putExtra("extra_unzip_copy_to_uk", copyToUk);
        context.sendOrderedBroadcast(intent, "com.baidu.cloudenterprise.permission.SEND_BROADCAST");
    }
}
