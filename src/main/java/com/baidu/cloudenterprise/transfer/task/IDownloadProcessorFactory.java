package com.baidu.cloudenterprise.transfer.task;

import android.database.Cursor;

import com.baidu.cloudenterprise.transfer.base.IDownloadable;
import com.baidu.cloudenterprise.transfer.base.Processor;

/**
 * Makes the processor that enqueues one downloadable.
 */
public interface IDownloadProcessorFactory {

    /**
     * The task rows already stored for the downloadables of the batch; closed by the caller.
     */
    Cursor queryCursor(String userId);

    /**
     * @param notify whether the insert may notify the scheduler at once (no transaction open)
     * @param priority priority of the new task
     * @param cursor the rows from {@link #queryCursor(String)}
     * @return the processor, or null when there is nothing to do
     */
    Processor createProcessor(IDownloadable downloadable, boolean notify, String userId, String sessionId,
            String accountId, int priority, Cursor cursor);
}
