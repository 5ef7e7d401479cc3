/*
 * Static entry points that check the ApiParams and submit one unzip job to the context's
 * scheduler; invalid params make each call a no-op. The two polling starters mark the prefs
 * running before submitting. The jobs they start clear that mark with markSuccess when they finish
 * or fail, or their cancel receiver clears it.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;

import java.util.ArrayList;

public class UnzipJobs extends ApiUtils {
    public static void startList(ApiParams params, String filePath, String virtualPath, int startNum, int listSize, long ownerUk, String passwd) {
        if (!isValidParams(params)) {
            return;
        }
        getScheduler(params.getContext()).submit(
                new UnzipFileListTask(params, filePath, virtualPath, startNum, listSize, ownerUk, passwd));
    }

    public static void startCopyFiles(ApiParams params, String fileMeta, ArrayList<String> subPaths,
                                      String dirPath, long ownerUk, long toUk, String passwd) {
        if (!isValidParams(params)) {
            return;
        }
        getScheduler(params.getContext()).submit(
                new UnzipCopyJob(params, fileMeta, subPaths, dirPath, ownerUk, toUk, passwd));
    }

    /**
     * Submits an UnzipListPollTask for a list task id; no prefs mark is set for it.
     */
    public static void startVerify(ApiParams params, String taskId, String filePath, String virtualPath) {
        if (!isValidParams(params)) {
            return;
        }
        getScheduler(params.getContext()).submit(new UnzipListPollTask(params, taskId, filePath, virtualPath));
    }

    public static void startCopyPoll(ApiParams params, String taskId, String filename, String topath, int copyType, long toUk) {
        if (!isValidParams(params)) {
            return;
        }
        // Marking the prefs running before submitting means they show work in progress even while
        // the job waits in the scheduler queue.
        new FileManagerPrefs().markRunning(-1);
        getScheduler(params.getContext()).submit(
                new UnzipCopyPollJob(params, copyType, taskId, filename, topath, toUk));
    }

    public static void startDiffTask(ApiParams params, String toPath, String fileName, int taskType, ArrayList<String> subpaths, int copySuccessCount, int uiMode) {
        if (!isValidParams(params)) {
            return;
        }
        new FileManagerPrefs().markRunning(-1);
        getScheduler(params.getContext()).submit(
                new UnzipDiffTaskJob(params, toPath, fileName, taskType, subpaths, copySuccessCount, uiMode));
    }
}
