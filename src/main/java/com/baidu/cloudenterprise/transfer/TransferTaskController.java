/*
 * Owns three task schedulers, for downloads, previews and uploads, and starts, stops, restarts or
 * tears them down for the current account. init reads the user name, stoken and company id, stops
 * any schedulers left from an earlier init and creates fresh ones. The other methods act only on
 * schedulers that are non-null. Every method is synchronized on the instance, so init, destroy and
 * the restart calls never interleave.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.transfer.probationary.IProbationary;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskStorageSpec;
import com.baidu.cloudenterprise.transfer.task.PreviewTask;
import com.baidu.cloudenterprise.transfer.task.TaskStore;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;

public class TransferTaskController {

    /**
     * 负责上传任务的调度器
     */
    private TaskStore uploadScheduler;

    /**
     * 负责下载任务的调度器
     */
    private TaskStore downloadScheduler;

    /**
     * 负责预览任务的调度器
     */
    private TaskStore secondaryScheduler;

    /**
     * Returns without any change when one of the three credentials is empty, so schedulers from a
     * previous init keep running in that case.
     */
    public synchronized void init(Context context, IProbationary probationary) {
        String bduss = AccountManager.getInstance().getUserName();
        String uid = AccountManager.getInstance().getStoken();
        String ouid = AccountManager.getInstance().getCompanyId();
        String message;
        message = "init bduss:" + bduss + " uid:" + uid + " cid:" + ouid;

        if (TextUtils.isEmpty(bduss) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(ouid)) {
            return;
        }
        // Schedulers of an earlier init are stopped, so no two watch one table.
        destroy();
        //初始化任务调度器
        downloadScheduler = TaskStore.create(context,
                new DownloadTaskStorageSpec(context.getContentResolver(),
                        bduss, uid, ouid),
                new TransferNotificationManager(),
                probationary);
        downloadScheduler.start();

        // The preview scheduler runs at most one task at a time and gets no probationary object.
        secondaryScheduler = TaskStore.create(context,
                new PreviewTask(context.getContentResolver(), bduss, uid, ouid),
                new TransferNotificationManager(),
                null);
        secondaryScheduler.setMaxActiveCount(1);
        secondaryScheduler.start();

        uploadScheduler = TaskStore.createUploadScheduler(context, bduss, uid, ouid, new TransferNotificationManager());
        uploadScheduler.start();
    }

    /**
     * True only after an init that created all three schedulers; destroy makes it false again.
     */
    public synchronized boolean isInitialized() {
        return uploadScheduler != null && downloadScheduler != null && secondaryScheduler != null;
    }

    /**
     * Starts whichever schedulers exist, beginning with upload.
     */
    public synchronized void startAllTasks() {
        String message = "startTask:" + downloadScheduler;
        if (null != uploadScheduler) {
            uploadScheduler.start();
        }
        if (null != downloadScheduler) {
            downloadScheduler.start();
        }
        if (secondaryScheduler != null) {
            secondaryScheduler.start();
        }
    }

    /**
     * Stops all three but keeps the references, so startAllTasks can start the same schedulers
     * again; destroy is the variant that also drops them.
     */
    public synchronized void stopAll() {
        String message = "stop:" + downloadScheduler;

        if (downloadScheduler != null) {
            downloadScheduler.stop(true);
        }

        if (uploadScheduler != null) {
            uploadScheduler.stop(true);
        }

        if (secondaryScheduler != null) {
            secondaryScheduler.stop(true);
        }
    }

    public synchronized void destroy() {
        String message = "destroy:" + downloadScheduler;

        if (downloadScheduler != null) {
            downloadScheduler.stop(true);
        }

        if (uploadScheduler != null) {
            uploadScheduler.stop(true);
        }

        if (secondaryScheduler != null) {
            secondaryScheduler.stop(true);
        }

        // Clearing the fields makes isInitialized false and turns every later start, stop or
        // restart call into a no-op until init runs again.
        downloadScheduler = null;
        uploadScheduler = null;
        secondaryScheduler = null;
    }

    public synchronized void restartAll() {
        String message = "restartAll:" + downloadScheduler;

        if (uploadScheduler != null) {
            uploadScheduler.restart();
        }

        if (downloadScheduler != null) {
            downloadScheduler.restart();
        }

        if (secondaryScheduler != null) {
            secondaryScheduler.restart();
        }
    }

    public synchronized void restartUploadScheduler() {
        String message = "restartUploadTaskScheduler:" + uploadScheduler;

        if (uploadScheduler != null) {
            uploadScheduler.restart();
        }
    }

    public synchronized void restartDownloadScheduler() {
        String message = "restartDownloadTaskScheduler:" + downloadScheduler;

        if (downloadScheduler != null) {
            downloadScheduler.restart();
        }
    }

    /**
     * The login state goes only to the upload and download schedulers; the preview scheduler is
     * not told. On login, each existing scheduler's tasks are restored through restoreTasks on a
     * manager built from the current account.
     */
    public synchronized void onLoginStateChanged(boolean isLogin) {
        if (uploadScheduler != null) {
            uploadScheduler.setLoginState(isLogin);
            if (isLogin && AccountManager.getInstance().isLoggedIn()) {
                UploadTaskManager uploadTaskManager = new UploadTaskManager(AccountManager.getInstance()
                        .getUserName(), AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
                uploadTaskManager.restoreTasks();
            }
        }

        if (downloadScheduler != null) {
            downloadScheduler.setLoginState(isLogin);
            if (isLogin && AccountManager.getInstance().isLoggedIn()) {
                DownloadTaskQueue downloadTaskQueue = new DownloadTaskQueue(AccountManager.getInstance()
                        .getUserName(), AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
                downloadTaskQueue.restoreTasks();
            }
        }
    }
}
