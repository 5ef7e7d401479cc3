/*
 * Deletes, at the lowest thread priority, every row under the given URI whose _id is in the set,
 * by joining the ids with commas into one IN clause.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import java.util.Set;

class DeleteTasksTask implements Runnable {
    final Set ids;
    final TaskStore manager;
    final Uri uri;

    DeleteTasksTask(TaskStore taskStore, Uri uri, Set set) {
        manager = taskStore;
        this.uri = uri;
        ids = set;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

        manager.resolver.delete(this.uri, "_id IN(" + TextUtils.join(",", ids) + ")", null);
    }
}
