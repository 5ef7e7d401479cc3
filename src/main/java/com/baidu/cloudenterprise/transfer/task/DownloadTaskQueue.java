/*
 * Gives one user's download tasks a front end over the download content provider. Empty or null
 * ids become "", so the storage, the URIs and the processors never get null. Batches passed to
 * enqueueDownloads run on one static single-thread executor shared by all instances, so batches
 * run one at a time in the order they were submitted. BatchProcessTask calls back into
 * notifyTaskChanges after its commits. All other methods query or update the provider directly on
 * the caller's thread.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract.DownloadTasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskQueue {
    /**
     * Shared by every queue and guarded by the class lock in postToExecutor and shutdownExecutor.
     */
    private static ExecutorService executor;

    final String userId;
    final String sessionId;
    final String accountId;

    private final Uri tasksUri;
    private final DownloadTaskStorage storage;

    public DownloadTaskQueue(String userId, String sessionId,
            String accountId) {
        this.userId = TextUtils.isEmpty(userId) ? "" : userId;
        this.sessionId = TextUtils.isEmpty(sessionId) ? "" : sessionId;
        this.accountId = TextUtils.isEmpty(accountId) ? "" : accountId;

        storage = new DownloadTaskStorage(this.userId);
        tasksUri = DownloadTasks.getProcessingUri(this.userId);
    }

    public void enqueueDownloads(List<? extends IDownloadable> downloadables,
            IDownloadProcessorFactory processorFactory, TaskResultReceiver receiver, int type) {
        // Returns at once; the batch runs later on the executor, after any batches posted before
        // it.
        postToExecutor(new BatchProcessTask(this, downloadables, receiver,
                processorFactory, type));
    }

    private void postToExecutor(Runnable task) {
        synchronized (DownloadTaskQueue.class) {
            // shutdownExecutor nulls the field, and a shut-down executor would reject new work, so
            // either case gets a fresh executor here.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }

            executor.execute(task);
        }
    }

    /**
     * Counts the processing rows in state 100 or 104 with a COUNT(0) projection. It returns 0 when
     * the cursor is null, has no row, or any exception is thrown.
     */
    public int countActiveTasks() {
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(tasksUri, new String[]{"COUNT(0)"},
                "state=? OR state=?", new String[]{String.valueOf(100), String.valueOf(104)}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The selection matches only when the row is in state 100 or 104, so calling this for any
     * other task changes nothing.
     */
    public void pauseTask(int taskId) {
        ContentValues values = new ContentValues(2);
        values.put("state", 105);
        values.put("rate", 0);

        BaseApplication.getInstance().getContentResolver().update(DownloadTasks.getProcessingUri(userId), values,
                "_id=? AND (state=100 OR state=104)", new String[]{String.valueOf(taskId)});
    }

    /**
     * With no ids, every row in state 106 is selected; with ids 3 and 7 the selection becomes
     * "state=106 AND _id IN(3,7)".
     */
    public void retryTasks(long... ids) {
        NetworkStateHelper.checkNetworkState();

        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(DownloadTasks.getTasksUri(userId),
                new String[]{"_id", "local_url", "remote_url",
                        "offset_size", "size", "type",
                        "transmitter_type", "priority", "file_md5",
                        "owner_uk"},
                "state=" + String.valueOf(106) + (ids.length == 0 ? "" : " AND _id IN(" + joinIds(ids) + ")"), null, null);

        if (cursor == null) {
            return;
        }

        try {
            int count = cursor.getCount();
            // One slot per insert plus one for the delete added below.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(count + 1);
            ArrayList<String> taskIds = new ArrayList<String>(count);

            while (cursor.moveToNext()) {
                taskIds.add(String.valueOf(cursor.getInt(0)));

                ContentValues values = new ContentValues(7);
                values.put("local_url", cursor.getString(1));
                values.put("remote_url", cursor.getString(2));

                values.put("offset_size", cursor.getLong(3));
                values.put("size", cursor.getLong(4));
                values.put("type", cursor.getInt(5));
                values.put("transmitter_type", cursor.getString(6));

                values.put("priority", cursor.getInt(7));
                values.put("file_md5", cursor.getString(8));

                values.put("owner_uk", cursor.getString(9));
                // Each copy keeps the old row's fields, but its _id is not copied. It is inserted
                // into tasksUri with state 100.
                values.put("state", 100);

                ops.add(ContentProviderOperation.newInsert(tasksUri).withValues(values).build());
            }

            // Remove the failed rows in the same batch that re-inserts them as waiting tasks
            ops.add(0, ContentProviderOperation.newDelete(DownloadTasks.getFailedUri(userId))
                    .withSelection("_id IN(" + TextUtils.join(",", taskIds) + ")", null).build());

            // All these operations go to the provider as one batch. Any exception is caught and
            // ignored, so the caller cannot tell whether the retry took effect.
            BaseApplication.getInstance().getContentResolver().applyBatch(DownloadContract.authority, ops);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
    }

    /**
     * Joins the ids in order with commas and no spaces: {3, 7} gives "3,7" and an empty array
     * gives "".
     */
    static String joinIds(long[] ids) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * Puts the tasks that were running when the last session ended (state 104) back in the
     * queue.
     */
    public void restoreTasks() {
        ContentValues values = new ContentValues(1);
        values.put("state", 100);
        // Writes through the scheduler URI, not the processing URI that the other state updates
        // use.
        BaseApplication.getInstance().getContentResolver().update(DownloadTasks.getSchedulerUri(userId), values,
                "state=?", new String[]{String.valueOf(104)});
    }

    public void startTask(int taskId) {
        // Passes state 100 with 0 as the last argument to the storage. waitTask below does the
        // same with state 104.
        storage.updateTaskState(BaseApplication.getInstance().getContentResolver(),
                taskId, 100, 0);
    }

    public void waitTask(int taskId) {
        storage.updateTaskState(BaseApplication.getInstance().getContentResolver(),
                taskId, 104, 0);
    }

    public int countWaitingTasks() {
        NetworkStateHelper.checkNetworkState();
        // Checks the network state first, then returns the count from storage.pauseActiveTaskList.
        return storage.pauseActiveTaskList(BaseApplication.getInstance().getContentResolver());
    }

    public int countDownloadingTasks() {
        NetworkStateHelper.checkNetworkState();
        // Same pattern as countWaitingTasks, but it calls storage.pauseActiveTasks.
        return storage.pauseActiveTasks(BaseApplication.getInstance().getContentResolver());
    }

    public void clearRunningState() {
        NetworkStateHelper.checkNetworkState();
        storage.resumeWaitingTasks(BaseApplication.getInstance().getContentResolver());
    }

    public static void shutdownExecutor() {
        synchronized (DownloadTaskQueue.class) {
            if (executor != null) {
                // shutdownNow interrupts a running batch and drops the queued ones. Clearing the
                // field lets the next postToExecutor start a fresh executor.
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    public void updateTaskStates(List<Integer> taskIds, boolean paused) {
        // The paused flag and the ids go straight to storage.deleteTasks.
        storage.deleteTasks(BaseApplication.getInstance().getContentResolver(), paused, taskIds);
    }

    void notifyTaskChanges(boolean notifyScheduler) {
        // Uses the static URIs, not the per-user ones. The processing and finished URIs are always
        // notified; the scheduler URI only when asked.
        BaseApplication.getInstance().getContentResolver().notifyChange(DownloadTasks.processingUri, null, false);
        BaseApplication.getInstance().getContentResolver().notifyChange(DownloadTasks.finishedUri, null, false);
        if (notifyScheduler) {
            BaseApplication.getInstance().getContentResolver().notifyChange(DownloadTasks.schedulerUri, null, false);
        }
    }

    public void notifyProcessChanged() {
        BaseApplication.getInstance().getContentResolver().notifyChange(DownloadTasks.schedulerUri, null, false);
    }

    final Map<String, Integer> fetchActiveTaskIdsByUrl() {
        Cursor cursor = BaseApplication.getInstance().getContentResolver().query(
                DownloadTasks.getSchedulerUri(AccountManager.getInstance().getUserName()),
                new String[]{"_id", "remote_url"},
                "(state=" + String.valueOf(104) + " OR state=" + String.valueOf(100) + ")", null, null);

        Map<String, Integer> urlIdMap = new HashMap<String, Integer>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int taskId = cursor.getInt(0);
                    // Keyed by remote_url, so if two active rows share a URL, the one read last
                    // keeps its id.
                    urlIdMap.put(cursor.getString(1), taskId);
                }
            } catch (Exception e) {
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Reached only when the query returned a cursor. It runs countWaitingTasks, which
            // calls storage.pauseActiveTaskList once the map is built.
            String msg = "xyz fetchThenStopRunningTasks pause result:" + countWaitingTasks();
        }
        return urlIdMap;
    }

    void requeueTasks(Collection<Integer> ids) {
        // An empty collection skips the update. Otherwise the listed ids are set to state 100
        // under AccountManager's user name.
        if (!ids.isEmpty()) {
            ContentValues values = new ContentValues(1);
            values.put("state", 100);
            BaseApplication.getInstance().getContentResolver().update(
                    DownloadTasks.getProcessingUri(AccountManager.getInstance().getUserName()),
                    values, "_id IN(" + TextUtils.join(",", ids) + ")", null);
        }
    }
}
