/*
 * Re-dispatches a batch of downloads on a low-priority thread. The caller sets the four fields
 * after the no-argument constructor, and run needs them to be non-null. It takes a map from URL to
 * the ids of active tasks and hands that same map to a StoppedTasksReceiver bound to the main
 * looper. After a one-second sleep it drops the ids of tasks being re-added, then enqueues the
 * batch with that receiver.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.transfer.base.IDownloadable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FetchAndDispatchTask implements Runnable {
    List downloadables;
    DownloadTaskQueue manager;
    IDownloadProcessorFactory processorFactory;
    int priority;

    FetchAndDispatchTask() {
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        if (!downloadables.isEmpty()) {
            Map idMap = manager.fetchActiveTaskIdsByUrl();
            StoppedTasksReceiver loop = new StoppedTasksReceiver(this,
                    new Handler(BaseApplication.getInstance().getMainLooper()),
                    idMap);
            SystemClock.sleep(1000L);
            if (!idMap.isEmpty()) {
                List removed = new ArrayList();
                Iterator takenUrls = downloadables.iterator();
                while (takenUrls.hasNext()) {
                    IDownloadable takenUrl = (IDownloadable) takenUrls.next();
                    // Items in state 11 are matched by local path; all others by MD5. Each is
                    // looked up against the remote_url keys.
                    Integer id = (Integer) idMap.get(takenUrl.getState() == 11 ? takenUrl
                            .getLocalPath() : takenUrl.getMd5());
                    if (id != null) {
                        removed.add(id);
                    }
                }

                // Removes every entry whose id was matched, so the map held by the receiver keeps
                // only the tasks that are not in this batch.
                idMap.values().removeAll(removed);
            }

            manager.enqueueDownloads(downloadables, processorFactory, loop, priority);
        }
    }
}
