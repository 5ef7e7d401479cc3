package com.baidu.cloudenterprise.transfer.task.enqueue;

import android.database.Cursor;

import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.ITaskGenerator;
import com.baidu.cloudenterprise.transfer.base.OnProcessListener;
import com.baidu.cloudenterprise.transfer.base.Processor;
import com.baidu.cloudenterprise.transfer.task.IDownloadProcessorFactory;
import com.baidu.cloudenterprise.transfer.task.TaskRecord;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

/**
 * Chooses how each downloadable of a batch is enqueued, from the task already stored for it:
 * <ul>
 * <li>none: a new task ({@link AddTypedTaskProcessor});</li>
 * <li>finished, with its file still there: nothing to download, the task is announced again
 * ({@link NotifyDownloadProcessor});</li>
 * <li>finished, its file gone: the task is replaced by a new one ({@link AddTaskProcessor});</li>
 * <li>paused or failed: the task goes back to waiting ({@link MarkCompletedProcessor});</li>
 * <li>waiting or running: nothing to do.</li>
 * </ul>
 */
public class DownloadTaskCallback implements IDownloadProcessorFactory {

    private final ITaskGenerator generator;

    private final OnProcessListener processListener;

    private final Processor.OnAddTaskListener addTaskListener;

    public DownloadTaskCallback(ITaskGenerator generator, OnProcessListener processListener,
            Processor.OnAddTaskListener addTaskListener) {
        this.generator = generator;
        this.processListener = processListener;
        this.addTaskListener = addTaskListener;
    }

    @Override
    public Cursor queryCursor(String userId) {
        return generator.queryCursor(userId);
    }

    @Override
    public Processor createProcessor(IDownloadable downloadable, boolean notify, String userId, String sessionId,
            String accountId, int priority, Cursor cursor) {
        TaskRecord task = generator.createTask(downloadable, userId, sessionId, accountId, cursor);
        Processor processor;
        if (task == null) {
            processor = new AddTypedTaskProcessor(downloadable, notify, userId, sessionId, accountId, priority);
        } else {
            switch (task.state) {
                case 110:
                    if (FileNameUtil.isFileExist(task.getLocalPath())) {
                        processor = new NotifyDownloadProcessor(userId, task, priority);
                    } else {
                        processor = new AddTaskProcessor(downloadable, task, notify, userId, sessionId, accountId,
                                priority);
                    }
                    break;
                case 105:
                case 106:
                    processor = new MarkCompletedProcessor(userId, sessionId, accountId, task, priority);
                    break;
                default:
                    return null;
            }
        }
        processor.setOnProcessListener(processListener);
        processor.setOnAddTaskListener(addTaskListener);
        return processor;
    }
}
