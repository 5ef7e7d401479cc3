package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.transfer.probationary.DownloadSpeedUpTrial;
import com.baidu.cloudenterprise.transfer.probationary.IProbationary;
import com.baidu.cloudenterprise.transfer.task.notification.OnTransferNotificationListener;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The scheduler of one task table. While started it watches the table and runs its tasks: rows in
 * state 104 that nothing runs (left over from an earlier run, or resumed by the user) and, in
 * {@link TaskStorageSpec#getOrderBy()} order, waiting rows (100) up to the maximum number of
 * active tasks, each marked 104 and handed to its transmitter on a pool thread. A task whose row
 * leaves 104 is no longer tracked; one that was paused or deleted has its transmitter stopped. A
 * task that comes back to 100 from a run (it stopped for the network) waits for the next
 * {@link #start()} or {@link #restart()}, which the network and storage listeners call.
 */
public class TaskStore {

    private static final int DEFAULT_MAX_ACTIVE_COUNT = 2;

    private static final int MSG_SCHEDULE = 1;

    /**
     * One thread, shared by all schedulers, watches the tables and starts the tasks.
     */
    private static HandlerThread scheduleThread;

    final ContentResolver resolver;

    private final Context context;

    private final TaskStorageSpec spec;

    private final OnTransferNotificationListener notificationListener;

    /**
     * The speed-up trial of downloads; null for the other schedulers.
     */
    private final IProbationary probationary;

    private final RateLimiter rateLimiter = new RateLimiter();

    private final Handler handler;

    private final ContentObserver observer;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The tasks this scheduler started whose rows are still in 104, by task id.
     */
    private final Map<Integer, TaskRecord> runningTasks = new HashMap<Integer, TaskRecord>();

    /**
     * Ids of the tasks whose job is still on a pool thread; a task is not started again before its
     * last job has ended.
     */
    private final Set<Integer> busyTasks = new HashSet<Integer>();

    /**
     * Waiting tasks that came back from a run; left until the next start or restart.
     */
    private final Set<Integer> heldTasks = new HashSet<Integer>();

    private int maxActiveCount = DEFAULT_MAX_ACTIVE_COUNT;

    private boolean started;

    private boolean observing;

    private boolean loggedIn = true;

    /**
     * Whether tasks ran since the last done notification.
     */
    private boolean notifying;

    private int finishCount;

    private int failCount;

    private TaskStore(Context context, TaskStorageSpec spec, OnTransferNotificationListener listener,
            IProbationary probationary) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.resolver = context.getContentResolver();
        this.spec = spec;
        this.notificationListener = listener;
        this.probationary = probationary;
        this.handler = new ScheduleHandler(this, getScheduleLooper());
        this.observer = new TaskTableObserver(this, handler);
    }

    public static TaskStore create(Context context, TaskStorageSpec spec, OnTransferNotificationListener listener,
            IProbationary probationary) {
        return new TaskStore(context, spec, listener, probationary);
    }

    /**
     * The scheduler of the upload table of the account (user name, stoken, company id).
     */
    public static TaskStore createUploadScheduler(Context context, String accountId, String appId, String appKey,
            OnTransferNotificationListener listener) {
        return create(context, new UploadTask(context.getContentResolver(), accountId, appId, appKey), listener,
                null);
    }

    private static synchronized Looper getScheduleLooper() {
        if (scheduleThread == null || !scheduleThread.isAlive()) {
            scheduleThread = new HandlerThread("TaskStore", Process.THREAD_PRIORITY_BACKGROUND);
            scheduleThread.start();
        }
        return scheduleThread.getLooper();
    }

    /**
     * Starts watching the table; tasks held for the network are tried again.
     */
    public synchronized void start() {
        if (!observing) {
            resolver.registerContentObserver(getObservedUri(), true, observer);
            observing = true;
        }
        started = true;
        loggedIn = true;
        heldTasks.clear();
        requestSchedule();
    }

    /**
     * Stops watching the table.
     *
     * @param cancelRunning whether the running transmitters are stopped too; their rows stay in
     *                      104, so the next start goes on with them
     */
    public synchronized void stop(boolean cancelRunning) {
        if (observing) {
            resolver.unregisterContentObserver(observer);
            observing = false;
        }
        started = false;
        handler.removeMessages(MSG_SCHEDULE);
        if (cancelRunning) {
            cancelRunningTasks();
        }
    }

    /**
     * Stops every running transmitter and starts again with all tasks.
     */
    public synchronized void restart() {
        stop(true);
        start();
    }

    public synchronized void setMaxActiveCount(int maxActiveCount) {
        this.maxActiveCount = maxActiveCount;
        requestSchedule();
    }

    /**
     * While logged out nothing runs: the running transmitters are stopped and no task starts until
     * the state is set again or the scheduler is started.
     */
    public synchronized void setLoginState(boolean loggedIn) {
        this.loggedIn = loggedIn;
        if (!loggedIn) {
            cancelRunningTasks();
        }
        requestSchedule();
    }

    /**
     * The parent of the table's scheduler uri, so that every change of the table (inserts,
     * updates, deletes under any of its uris) reaches the observer.
     */
    private Uri getObservedUri() {
        Uri contentUri = spec.getContentUri();
        List<String> segments = contentUri.getPathSegments();
        Uri.Builder builder = new Uri.Builder().scheme(contentUri.getScheme())
                .authority(contentUri.getAuthority());
        for (int i = 0; i < segments.size() - 1; i++) {
            builder.appendPath(segments.get(i));
        }
        return builder.build();
    }

    /**
     * Changes arriving while a pass is already asked for are handled by that pass.
     */
    void requestSchedule() {
        if (!handler.hasMessages(MSG_SCHEDULE)) {
            handler.sendEmptyMessage(MSG_SCHEDULE);
        }
    }

    private void cancelRunningTasks() {
        for (TaskRecord task : runningTasks.values()) {
            if (task.transmitter != null) {
                task.transmitter.execute();
            }
        }
        runningTasks.clear();
    }

    /**
     * One pass over the table: follows the running tasks, cleans up deleted ones, starts what may
     * start and reports to the notification listener.
     */
    synchronized void schedule() {
        if (!started) {
            return;
        }
        handleDeletedTasks();

        Set<Integer> queuedIds = new HashSet<Integer>();
        List<TaskRecord> toStart = new ArrayList<TaskRecord>();
        Cursor cursor = resolver.query(spec.getContentUri(), spec.getProjection(), "state=100 OR state=104",
                null, spec.getOrderBy());
        if (cursor == null) {
            return;
        }
        try {
            final int idIndex = cursor.getColumnIndex("_id");
            final int stateIndex = cursor.getColumnIndex("state");
            int freeSlots = maxActiveCount - runningTasks.size();
            while (cursor.moveToNext()) {
                final int id = cursor.getInt(idIndex);
                final int state = cursor.getInt(stateIndex);
                queuedIds.add(id);
                TaskRecord task = runningTasks.get(id);
                if (task != null) {
                    if (state == 104) {
                        spec.bindTask(task, cursor);
                    } else {
                        // Back in the queue without a result: the transmitter gave up for the
                        // network, or the task was put back while running.
                        runningTasks.remove(id);
                        if (task.transmitter != null) {
                            task.transmitter.execute();
                        }
                        heldTasks.add(id);
                    }
                    continue;
                }
                if (!loggedIn || busyTasks.contains(id)) {
                    continue;
                }
                if (state == 104) {
                    heldTasks.remove(id);
                    toStart.add(spec.createTask(context, cursor, rateLimiter));
                    freeSlots--;
                } else if (freeSlots > 0 && !heldTasks.contains(id)) {
                    toStart.add(spec.createTask(context, cursor, rateLimiter));
                    freeSlots--;
                }
            }
        } finally {
            cursor.close();
        }

        finishLeftTasks(queuedIds);
        heldTasks.retainAll(queuedIds);

        for (TaskRecord task : toStart) {
            startTask(task);
        }
        notifyTransferState();
    }

    /**
     * Running tasks whose rows left 100 and 104 have finished, failed, been paused or deleted.
     */
    private void finishLeftTasks(Set<Integer> queuedIds) {
        List<Integer> leftIds = new ArrayList<Integer>();
        for (Integer id : runningTasks.keySet()) {
            if (!queuedIds.contains(id)) {
                leftIds.add(id);
            }
        }
        if (leftIds.isEmpty()) {
            return;
        }
        Map<Integer, Integer> states = new HashMap<Integer, Integer>();
        Cursor cursor = resolver.query(spec.getContentUri(), new String[]{"_id", "state"},
                "_id IN(" + TextUtils.join(",", leftIds) + ")", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    states.put(cursor.getInt(0), cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
        }
        for (Integer id : leftIds) {
            TaskRecord task = runningTasks.remove(id);
            Integer state = states.get(id);
            if (state != null && state == 110) {
                finishCount++;
            } else if (state != null && state == 106) {
                failCount++;
            } else if (task.transmitter != null) {
                // paused or deleted while running
                task.transmitter.execute();
            }
        }
    }

    /**
     * Reads the log of deleted tasks: their transmitters are stopped, their local files removed
     * when the delete asked for it, and the log rows dropped.
     */
    private void handleDeletedTasks() {
        final Uri deletedUri = spec.getSecondaryUri();
        if (deletedUri == null) {
            return;
        }
        Cursor cursor = resolver.query(deletedUri, new String[]{"_id", "local_url", "is_delete_file"}, null,
                null, null);
        if (cursor == null) {
            return;
        }
        Set<Integer> ids = new HashSet<Integer>();
        try {
            while (cursor.moveToNext()) {
                final int id = cursor.getInt(0);
                ids.add(id);
                TaskRecord task = runningTasks.remove(id);
                if (task != null && task.transmitter != null) {
                    task.transmitter.execute();
                }
                if (cursor.getInt(2) == 1) {
                    final String localUrl = cursor.getString(1);
                    FileUtils.deleteFile(FileNameUtil.getTempFilePath(localUrl));
                    FileUtils.deleteFile(localUrl);
                }
            }
        } finally {
            cursor.close();
        }
        if (!ids.isEmpty()) {
            executor.execute(new DeleteTasksTask(this, deletedUri, ids));
        }
    }

    private void startTask(TaskRecord task) {
        if (task.state != 104) {
            ContentValues values = new ContentValues(2);
            values.put("state", 104);
            values.put("rate", 0);
            final int count = resolver.update(spec.getContentUri(), values, "_id=? AND state=100",
                    new String[]{String.valueOf(task.taskId)});
            if (count <= 0) {
                // The row changed meanwhile; the next pass sees it as it is now.
                return;
            }
            task.state = 104;
        }
        runningTasks.put(task.taskId, task);
        busyTasks.add(task.taskId);
        notifying = true;
        if (probationary != null) {
            DownloadSpeedUpTrial.offer(probationary, resolver, spec.getContentUri());
        }
        executor.execute(new TaskRunner(this, task));
    }

    /**
     * Whether the task is still one this scheduler runs; a pool thread checks it before starting
     * the transmitter it made.
     */
    synchronized boolean isRunning(TaskRecord task) {
        return runningTasks.get(task.taskId) == task;
    }

    synchronized void onTaskJobEnded(TaskRecord task) {
        busyTasks.remove(task.taskId);
        requestSchedule();
    }

    private void notifyTransferState() {
        if (notificationListener == null || spec.getTaskType() < 0 || !notifying) {
            return;
        }
        int running = 0;
        int waiting = 0;
        long rate = 0;
        long done = 0;
        long total = 0;
        Cursor cursor = resolver.query(spec.getContentUri(), new String[]{"state", "offset_size", "size", "rate"},
                "state=100 OR state=104", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(0) == 104) {
                        running++;
                        rate += cursor.getLong(3);
                    } else {
                        waiting++;
                    }
                    done += cursor.getLong(1);
                    total += cursor.getLong(2);
                }
            } finally {
                cursor.close();
            }
        }
        final double percent = total > 0 ? Math.min(100.0, done * 100.0 / total) : 0.0;
        if (notificationListener.onTransferNotification(rate, percent, running, waiting, finishCount, failCount,
                spec.getTaskType(), false)) {
            finishCount = 0;
            failCount = 0;
            notifying = false;
        }
    }

    /**
     * Runs the scheduling passes on the scheduler thread.
     */
    private static class ScheduleHandler extends Handler {
        final TaskStore store;

        ScheduleHandler(TaskStore store, Looper looper) {
            super(looper);
            this.store = store;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCHEDULE) {
                store.schedule();
            }
        }
    }

    /**
     * Asks for a pass on every change of the table.
     */
    private static class TaskTableObserver extends ContentObserver {
        final TaskStore store;

        TaskTableObserver(TaskStore store, Handler handler) {
            super(handler);
            this.store = store;
        }

        @Override
        public void onChange(boolean selfChange) {
            store.requestSchedule();
        }
    }

    /**
     * Makes the task's transmitter and runs it on a pool thread.
     */
    private static class TaskRunner implements Runnable {
        final TaskStore store;
        final TaskRecord task;

        TaskRunner(TaskStore store, TaskRecord task) {
            this.store = store;
            this.task = task;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                task.createTransmitter(store.resolver);
                if (task.transmitter != null && store.isRunning(task)) {
                    task.transmitter.restart();
                }
            } finally {
                store.onTaskJobEnded(task);
            }
        }
    }
}
