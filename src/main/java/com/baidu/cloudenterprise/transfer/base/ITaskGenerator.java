package com.baidu.cloudenterprise.transfer.base;

import android.database.Cursor;

import com.baidu.cloudenterprise.transfer.task.TaskRecord;

/**
 * 任务生成接口
 */
public interface ITaskGenerator {

    /**
     * Returns stored rows for a local path; createTask reads its fields from that cursor.
     */
    public Cursor queryCursor(String localPath);

    /**
     * gen a task.
     *
     * @param cursor cursor which contains needed info
     * @return the task
     */
    public TaskRecord createTask(IDownloadable download, String tmpPath, String savePath, String chunk, Cursor cursor);
}
