/*
 * Background work that writes state 100 back to the download task ids gathered by
 * collectRunningTaskIds, then empties that list.
 */
package com.baidu.cloudenterprise.preview;

import android.content.ContentValues;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract.DownloadTasks;

import java.util.ArrayList;

class ResumeRunningTasksRunnable implements Runnable{

    final PreviewPresenter presenter;

    final ArrayList runningTaskIds;

    ResumeRunningTasksRunnable(PreviewPresenter presenter, ArrayList runningTaskIds) {
        this.presenter = presenter;
        this.runningTaskIds = runningTaskIds;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        // Locks the same class monitor as collectRunningTaskIds, so the list is not being filled
        // while it is joined and cleared.
        synchronized (PreviewPresenter.class) {
            if (runningTaskIds != null && !runningTaskIds.isEmpty()) {
                final ContentValues values = new ContentValues(1);
                values.put("state", 100);
                // For ids [3, 7] the selection is "_id IN(3,7)"; a null or empty list skips the
                // update, so no empty IN() is ever built.
                presenter.context.getContentResolver().update(DownloadTasks.getProcessingUri(AccountManager.getInstance().getUserName()), values, "_id IN(" + TextUtils.join(",", runningTaskIds) + ")", null);
                runningTaskIds.clear();
            }
        }
    }
}
