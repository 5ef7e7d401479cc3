/*
 * Background work behind removeAndRedownload: deletes one preview task row, then hands the
 * download back to the UI thread.
 */
package com.baidu.cloudenterprise.preview;

import android.app.Activity;
import android.provider.BaseColumns;

import com.baidu.cloudenterprise.transfer.storage.db.preview.PreviewUris;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;

class RemovePreviewTaskRunnable implements Runnable{

    final PreviewPresenter presenter;

    final String accountUk;

    final DownloadTask task;

    RemovePreviewTaskRunnable(PreviewPresenter presenter, String accountUk, DownloadTask task) {
        this.presenter = presenter;
        this.accountUk = accountUk;
        this.task = task;
    }

    @Override
    public void run() {
        // Deletes by row id under the given account's preview URI, so only this task's row is
        // removed.
        presenter.context.getContentResolver().delete(PreviewUris.buildPreviewTasksUri(accountUk),
                BaseColumns._ID + "=?",
                new String[]{String.valueOf(task.taskId)});
        Activity activity = presenter.view.getActivity();
        // With a null or finishing activity the row is still deleted, but no download starts.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new DownloadFileRunnable(this));
        }
    }
}
