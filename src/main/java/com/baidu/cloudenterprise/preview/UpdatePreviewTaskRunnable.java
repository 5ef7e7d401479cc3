/*
 * Background work behind removePreviewTask: deletes the task's preview row for the current
 * account, waits one second, then asks the view to unregister its cancel-finish receiver.
 */
package com.baidu.cloudenterprise.preview;

import android.os.SystemClock;
import android.provider.BaseColumns;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;

class UpdatePreviewTaskRunnable implements Runnable {

    final PreviewPresenter presenter;

    final DownloadTask task;

    UpdatePreviewTaskRunnable(PreviewPresenter presenter, DownloadTask task) {
        this.presenter = presenter;
        this.task = task;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // A null task does nothing, so the view is not told to unregister.
        if (task != null) {
            CloudApplication.getInstance().getContentResolver().delete(PreviewUris.buildPreviewTasksUri(AccountManager.getInstance().getUserName()),
                    BaseColumns._ID + "=?", new String[]{String.valueOf(task.taskId)});
            SystemClock.sleep(1000);
            // Called from this background thread, not from the UI thread.
            presenter.view.onUnRegisterCancelPreviewFinishBroadcast();
        }
    }
}
