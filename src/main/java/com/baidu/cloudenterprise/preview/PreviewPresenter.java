/*
 * Decides, for one file, whether the preview dialog opens a local copy or starts a download, using
 * two content-provider tables: regular download tasks and preview tasks. showPreviewDialog is the
 * entry point; it picks a table by file type, then openOrDownloadTask or openOrDownloadPreview
 * reports to the view through onOpenFile, onDownloadFile, or removeAndRedownload, which deletes
 * the stale preview row on a new thread before the download starts. Two local broadcasts let a new
 * dialog cancel an older one and wait for its finish signal. Background threads resume running
 * download tasks and delete preview rows, sharing a class-wide lock over the running task id list.
 */
package com.baidu.cloudenterprise.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.storge.config.StoragePathConfig;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract.DownloadTasks;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewContract;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class PreviewPresenter {

    /**
     * The dialog view; every result of this class is reported through it, and the receivers and
     * runnables reach it through this field.
     */
    final IOpenFileDialogView view;

    /**
     * Application context taken once in the constructor, used for the queries here and by
     * RemovePreviewTaskRunnable and ResumeRunningTasksRunnable.
     */
    final Context context;

    /**
     * Built with this presenter so it can reach the view; it is registered only by
     * registerCancelReceiver.
     */
    private BroadcastReceiver cancelReceiver = new CancelPreviewReceiver(this);

    /**
     * Set to null by unregisterCancelFinishReceiver, so a second unregister call does nothing.
     */
    private BroadcastReceiver cancelFinishReceiver = new CancelFinishReceiver(this);

    /**
     * Set once by showPreviewDialog and reset nowhere in this class, so a presenter handles only
     * its first dialog request.
     */
    private boolean hasShownDialog = false;

    public PreviewPresenter(IOpenFileDialogView view) {
        this.view = view;
        // The view must already have an activity here; a null activity throws at construction.
        context = view.getActivity().getApplicationContext();
    }


    /**
     * Looks up the preview task whose remote_url matches; a null remoteUrl, no row, or an
     * exception while reading gives null. Only the first row is used, and the cursor is closed
     * once the query has returned.
     */
    public DownloadTask findPreviewTask(String accountUk, String userName, String stoken, String remoteUrl) {
        DownloadTask task = null;
        if (remoteUrl == null) {
            return task;
        }
        Cursor cursor = context.getContentResolver().query(PreviewUris.buildPreviewTasksUri(accountUk),
                new String[]{
                        BaseColumns._ID,
                        "local_url",
                        "transmitter_type",
                        "state",
                        "type",
                        "size",
                        "offset_size",
                        "remote_url",
                        "date",
                        "file_md5",
                        "owner_uk"
                },
                "remote_url=?",
                new String[]{remoteUrl}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                task = new DownloadTask(cursor, null, accountUk, userName, stoken);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return task;
    }

    /**
     * Deletion runs on a new thread; onDownloadFile follows on the UI thread once the row is gone,
     * see RemovePreviewTaskRunnable.
     */
    public void removeAndRedownload(String accountUk, DownloadTask task){
        new Thread(new RemovePreviewTaskRunnable(this, accountUk, task)).start();
    }

    /**
     * Checks run in this order. With no task, the file is downloaded. With a state other than 110,
     * the task is dropped and downloaded again. It is also redownloaded if the file is missing,
     * was changed since its download (isLocalUpToDate false), or the md5 differs. Otherwise the
     * file is opened.
     */
    private void openOrDownloadPreview(String accountUk, DownloadTask task, String remoteUrl, String md5) {
        if (task == null) {
            view.onDownloadFile();
            return;
        }
        // only a preview task in state 110 can be opened directly
        if (task.state != 110) {
            removeAndRedownload(accountUk, task);
            return;
        }
        // All three checks run before the decision; a missing file also makes isLocalUpToDate
        // return false, so it counts as updated as well.
        boolean localFileExitst = isLocalFileExists(remoteUrl);
        boolean isUpdated = !isLocalUpToDate(accountUk, remoteUrl);
        // TextUtils.equals treats two null md5 values as equal, so nulls on both sides do not
        // force a redownload.
        boolean isPathChanged = isPathChanged(task.md5, md5);
        if (!localFileExitst || isUpdated || isPathChanged) {
            removeAndRedownload(accountUk, task);
            return;
        }
        view.onOpenFile(task.getLocalPath(), task.taskId);
    }

    /**
     * The remote path is appended as given to the preview directory, e.g. remote path /a/b.doc is
     * looked for at previewDir + "/a/b.doc".
     */
    private static boolean isLocalFileExists(String filePath) {
        File file = new File(StoragePathConfig.getPreviewDirectory() + filePath);
        return file.exists();
    }

    private boolean isPathChanged(String taskMD5, String serverMD5) {
        return !TextUtils.equals(taskMD5, serverMD5);
    }

    /**
     * Compares the file with the local_last_modify_time stored for this path; a missing file is
     * never up to date.
     */
    private boolean isLocalUpToDate(String accountUk, String remoteUrl) {
        if (isLocalFileExists(remoteUrl)) {
            return FileUtils.isUnchangedSince(StoragePathConfig.getPreviewDirectory() + remoteUrl, getLocalLastModifyTime(remoteUrl, accountUk));
        } else {
            return false;
        }
    }

    /**
     * Task-file rows are matched on server_path, which callers here fill with the remote path.
     */
    private Cursor queryTaskFiles(String fileId, String accountUk) {
        return context.getContentResolver().query(PreviewContract.TaskFiles.buildUri(accountUk),
                PreviewContract.TaskFiles.Query.PROJECTION,
                "server_path=?",
                new String[]{fileId},
                null);
    }

    /**
     * Returns -1 with no cursor, no row or a read error, and that -1 is still handed to
     * FileUtils.isUnchangedSince.
     */
    private long getLocalLastModifyTime(String fileId, String accountUk) {
        long localFileModifyTime = -1 ;
        Cursor cursor = queryTaskFiles(fileId, accountUk);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    localFileModifyTime = cursor.getLong(cursor.getColumnIndex("local_last_modify_time"));
                }
            } catch (Exception e){
            } finally {
                cursor.close();
            }
        }
        return localFileModifyTime;
    }

    /**
     * Same lookup and null rules as findPreviewTask, but in the regular download-task table with
     * its own projection.
     */
    public DownloadTask findDownloadTask(String accountUk, String userName, String stoken, String remoteUrl) {
        DownloadTask task = null;
        if (remoteUrl == null) {
            return task;
        }
        Cursor cursor = context.getContentResolver().query(DownloadTasks.getTasksUri(accountUk),
                DownloadTasks.Query.projection, "remote_url=?",
                new String[]{remoteUrl}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                task = new DownloadTask(cursor, null, accountUk, userName, stoken);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return task;
    }

    /**
     * A download task whose local file exists is opened directly; with no task, an empty path or a
     * missing file, openOrDownloadFile decides from the preview table instead.
     */
    public void openOrDownloadTask(String accountUk, String userName, String stoken, DownloadTask task, String remoteUrl) {
        if (task == null) {
            openOrDownloadFile(accountUk, userName, stoken, remoteUrl);
            return;
        }
        final String localUrl = task.getLocalPath();
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            view.onOpenFile(localUrl, task.taskId);
        } else {
            openOrDownloadFile(accountUk, userName, stoken, remoteUrl);
        }
    }

    /**
     * Unlike openOrDownloadPreview, this path checks only that the preview task's local file
     * exists, not its state, modification time or md5.
     */
    private void openOrDownloadFile(String accountUk, String userName, String stoken, String remoteUrl) {
        DownloadTask task = findPreviewTask(accountUk, userName, stoken, remoteUrl);
        if (task == null) {
            view.onDownloadFile();
            return;
        }
        String localUrl = task.getLocalPath();
        if (TextUtils.isEmpty(localUrl) || !new File(localUrl).exists()) {
            removeAndRedownload(accountUk, task);
            return;
        }
        view.onOpenFile(localUrl, task.taskId);
    }

    /**
     * True only when fileSize plus DeviceStateChecker.reservedSpace fits in the space free at
     * path; e.g. 100 + 50 against 120 available gives false and a no-space toast. An
     * IllegalArgumentException shows the busy-card toast; it and a NullPointerException both
     * return false.
     */
    public boolean isStorageEnough(long fileSize, String path) {
        boolean result = false;
        Activity activity = null;
        try {
            activity = view.getActivity();
            long availableSpace = DeviceStateChecker.getAvailableSpace(path);
            // Make sure enough space in system storage
            if (fileSize + DeviceStateChecker.reservedSpace > availableSpace) {
                if (activity != null) {
                    ToastUtils.showToast(activity, R.string.download_failed_no_sdcard_space);
                }
                return false;
            } else {
                return true;
            }
        } catch (IllegalArgumentException e) {
            if (activity != null) {
                ToastUtils.showToast(activity, R.string.sdcard_busy);
            }
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * Runs at most once per presenter, reads the account values from AccountManager, then chooses
     * which task table to search by file type.
     */
    public void showPreviewDialog(boolean hasOtherPreviewDialog, String remoteUrl, String md5) {
        if (hasOtherPreviewDialog || hasShownDialog) {
            return;
        }
        hasShownDialog = true;
        String uk = AccountManager.getInstance().getUserName();
        String userName = AccountManager.getInstance().getStoken();
        String stoken = AccountManager.getInstance().getCompanyId();
        // files of this type are first looked up among the regular download tasks
        if (FileType.isDownloadPreviewType(remoteUrl)) {
            DownloadTask task = findDownloadTask(uk, userName, stoken, remoteUrl);
            openOrDownloadTask(uk, userName, stoken, task, remoteUrl);
        } else {
            // Other types go straight to the preview-task table and its state, file, time and md5
            // checks.
            DownloadTask task = findPreviewTask(uk, userName, stoken, remoteUrl);
            openOrDownloadPreview(uk, task, remoteUrl, md5);
        }
    }

    /**
     * The same list is cleared on the new thread once its ids are written back.
     */
    public void resumeRunningTasks(ArrayList<Integer> existTasks){
        new Thread(new ResumeRunningTasksRunnable(this, existTasks)).start();
    }


    /**
     * Appends the ids of processing download tasks in state 104 or 100 for the current account,
     * then asks the download service to count its waiting tasks.
     */
    public void collectRunningTaskIds(ArrayList<Integer> runningTaskIds) {
        String sql = "state=" + String.valueOf(104) + " OR state=" + String.valueOf(100);
        Cursor cursor = context.getContentResolver().query(DownloadTasks.getProcessingUri(AccountManager.getInstance().getUserName()),
                new String[]{"_id"}, sql, null, null);

        // Filled under the class-wide lock that ResumeRunningTasksRunnable also holds, so the list
        // is never joined or cleared while being filled.
        synchronized (PreviewPresenter.class) {
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        runningTaskIds.add(cursor.getInt(0));
                    }
                } catch (Exception e) {

                } finally {
                    cursor.close();
                }
            }
        }
        Activity activity = view.getActivity();
        if (activity != null) {
            // The activity is cast to BaseActivity and its "download_service" to
            // DownloadTaskQueue; a different type throws ClassCastException.
            DownloadTaskQueue taskQueue = (DownloadTaskQueue)((BaseActivity)activity).getService("download_service");
            taskQueue.countWaitingTasks();
        }
    }

    /**
     * UpdatePreviewTaskRunnable deletes the row on a new thread, then asks the view to unregister
     * its cancel-finish receiver.
     */
    public void removePreviewTask(DownloadTask task) {
        new Thread(new UpdatePreviewTaskRunnable(this, task)).start();
    }

    /**
     * Asks a preview dialog already open to cancel its preview; its end is announced with the
     * cancel-finish broadcast, which this view then waits for. Sent synchronously, so only dialogs
     * open before this one receive it.
     */
    public void sendCancelTaskBroadcast(Context activity) {
        // Registered before sending, so a finish broadcast sent in reply is not missed.
        registerCancelFinishReceiver(activity);
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcastSync(new Intent("com.baidu.netdisk.ACTION_CANCEL_PREVIEW_TASK"));
    }

    /**
     * Tells a dialog waiting in sendCancelTaskBroadcast that this one has ended.
     */
    public void sendCancelFinishBroadcast(Context activity) {
        // Sent asynchronously, unlike the cancel request, so receivers get it on a later turn of
        // the main loop.
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("com.baidu.netdisk.ACTION_CANCEL_PREVIEW_TASK_FINISH"));
    }

    /**
     * Stays registered until unregisterCancelReceiver is called.
     */
    public void registerCancelReceiver(Context activity) {
        final IntentFilter filer = new IntentFilter();
        filer.addAction("com.baidu.netdisk.ACTION_CANCEL_PREVIEW_TASK");
        LocalBroadcastManager.getInstance(activity).registerReceiver(cancelReceiver, filer);
    }

    public void unregisterCancelReceiver(Context activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cancelReceiver);
    }

    public void registerCancelFinishReceiver(Context activity) {
        final IntentFilter filer = new IntentFilter();
        filer.addAction("com.baidu.netdisk.ACTION_CANCEL_PREVIEW_TASK_FINISH");
        LocalBroadcastManager.getInstance(activity).registerReceiver(cancelFinishReceiver, filer);
    }

    /**
     * Synchronized and null-guarded, so only the first call unregisters even when callers race on
     * different threads.
     */
    public synchronized void unregisterCancelFinishReceiver(Context activity) {
        if (cancelFinishReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(cancelFinishReceiver);
            cancelFinishReceiver = null;
        }
    }
}
