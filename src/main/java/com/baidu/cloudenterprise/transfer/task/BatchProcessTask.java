/*
 * Turns a batch of downloadables into download-task rows on DownloadTaskQueue's executor thread.
 * Under the DownloadTaskProvider sync lock it builds a Processor per non-null item from the
 * factory, sharing one cursor from queryCursor, and runs it; batches of more than 10 items go
 * through provider transactions committed in chunks. The finally block reports success, closes the
 * cursor and broadcasts message 103 even if the loop throws, while an empty list only reports
 * failure.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.database.Cursor;
import android.os.SystemClock;

import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadTaskProvider;

import java.util.ArrayList;
import java.util.List;

class BatchProcessTask implements Runnable {
    final List downloadables;
    final IDownloadProcessorFactory processorFactory;
    final TaskResultReceiver receiver;

    final int taskType;

    final DownloadTaskQueue owner;

    BatchProcessTask(DownloadTaskQueue taskManager, List list, TaskResultReceiver taskResultReceiver,
            IDownloadProcessorFactory downloadProcessorFactory, int type) {
        owner = taskManager;
        downloadables = list;
        receiver = taskResultReceiver;
        processorFactory = downloadProcessorFactory;
        taskType = type;
    }

    @Override
    public void run() {
        if (CollectionUtil.isEmpty(downloadables)) {
            if (receiver != null) {
                receiver.notifyFailure();
            }
        } else {
            List list = new ArrayList(downloadables);
            // Counts down once per processed item, and the check against 10 below reads the
            // current value, so a commit made when 10 or fewer items remain does not reopen a
            // transaction.
            int workCount = list.size();
            int changeCount = 0;
            Cursor localCursor = processorFactory.queryCursor(owner.userId);

            synchronized (DownloadTaskProvider.getSyncLock()) {
                if (workCount > 10) {
                    DownloadTaskProvider.startTransaction();
                }

                try {
                    int commitCount = 0;
                    for (IDownloadable downloadable : (List<IDownloadable>) list) {
                        if (downloadable == null) {
                            continue;
                        }

                        // The second argument is true whenever no transaction is open: for batches
                        // of 10 or fewer, and after a commit that did not reopen one.
                        Processor processor = processorFactory.createProcessor(downloadable,
                                !DownloadTaskProvider.isInTransaction(), owner.userId,
                                owner.sessionId, owner.accountId, taskType, localCursor);
                        if (processor != null) {
                            processor.process();

                            // Commit the open transaction after every 50 processed items
                            if (changeCount > 50 && DownloadTaskProvider.isInTransaction()) {
                                // changeCount is read before it counts the current item, so the
                                // first commit follows the 52nd processed item and each later one
                                // comes 51 items after the previous; with 120 items, commits
                                // follow items 52 and 103 and the rest commit in finally.
                                changeCount = 0;
                                DownloadTaskProvider.commitTransaction();
                                // commitCount is still 1 only during the second commit, so only
                                // that mid-batch notification also reaches the scheduler URI.
                                boolean isNotifyScheduler = commitCount == 1;
                                commitCount++;
                                owner.notifyTaskChanges(isNotifyScheduler);
                                if (workCount > 10) {
                                    // Sleeps 500 ms after the first commit and 100 ms after each
                                    // later one, still holding the sync lock, before opening the
                                    // next transaction.
                                    int steps = commitCount == 1 ? 5 : 1;
                                    SystemClock.sleep(100 * steps);
                                    DownloadTaskProvider.startTransaction();
                                }
                            }

                            changeCount++;
                            workCount--;
                        }
                    }

                    if (list != null) {
                        list.clear();
                    }
                } finally {
                    if (DownloadTaskProvider.isInTransaction()) {
                        DownloadTaskProvider.commitTransaction();
                        owner.notifyTaskChanges(true);
                    }

                    if (receiver != null) {
                        receiver.notifySuccess();
                    }

                    if (localCursor != null) {
                        localCursor.close();
                    }

                    MessageDispatcher.broadcastMessage(103, -1, -1, null);
                }
            }
        }
    }
}
