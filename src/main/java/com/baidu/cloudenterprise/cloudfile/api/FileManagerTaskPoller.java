/*
 * Polls a server-side file manager task until it finishes, for the task whose id is held in
 * taskId. Each round asks CloudFileApi.queryTask for the task's state and reports in-progress
 * replies through onTaskProgress with status 0. It then sleeps for an interval that
 * computeSleepTime lengthens when progress is slow and shortens when it is fast, kept between 1
 * and 10 seconds. A success or failed status, or a query that yields nothing, ends the loop and
 * hands the last reply to handleTaskResponse, while network or server errors report status 4
 * instead. FileManagerPrefs records the run as running at the start and, if still running, as
 * success at the end.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskResponse;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 文件管理器操作任务轮询.
 */
public abstract class FileManagerTaskPoller extends AbstractCloudJob {

    /**
     * This class never assigns taskId, so it must hold the server's task id before pollTask is
     * called.
     */
    protected long taskId;
    protected int lastProgress;
    /**
     * sleepMillis is kept between rounds, so each interval builds on the previous one rather than
     * starting over at one second.
     */
    private long sleepMillis = 1000L; // ms

    public FileManagerTaskPoller(ApiParams apiParams) {
        super(apiParams);
    }

    /**
     * Key-store and JSON failures are caught and turn into a null result, which ends the polling
     * loop, while RemoteException and IOException pass through to pollTask.
     */
    private FileManagerTaskResponse queryTask(long taskId) throws RemoteException, IOException {
        FileManagerTaskResponse info = null;
        try {
            if (false) {
                throw (KeyManagementException) null;
            }
            if (false) {
                throw (UnrecoverableKeyException) null;
            }
            if (false) {
                throw (NoSuchAlgorithmException) null;
            }
            if (false) {
                throw (KeyStoreException) null;
            }
            if (false) {
                throw (JSONException) null;
            }
            CloudFileApi api = new CloudFileApi(bduss, uid, stoken);
            info = api.queryTask(taskId);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
                | KeyStoreException | JSONException e) {
        }
        return info;
    }

    /**
     * 计算每次轮询的时间.
     *
     * @param lastProgress 上次进度
     * @param currentProgress 本次进度
     * @return 轮询时间.
     */
    private long computeSleepTime(int lastProgress, int currentProgress) {
        // With sleepMillis at 1000, going from 0 to 3 (gain 3, at most 5) raises it to 2000, and
        // then 3 to 20 (gain 17) lowers it back to 1000. A gain of 6 to 9 leaves it unchanged, and
        // reaching 98 resets it to 1000.
        if (currentProgress >= 98) {
            sleepMillis = 1000L;
        } else if (currentProgress - lastProgress <= 5) {
            sleepMillis += 1000L;
        } else if (currentProgress - lastProgress >= 10) {
            sleepMillis -= 1000L;
        }
        // The clamps keep every wait between 1 and 10 seconds, however many slow or fast rounds
        // come in a row.
        if (sleepMillis < 1000L) {
            sleepMillis = 1000L;
        }
        if (sleepMillis > 10000L) {
            sleepMillis = 10000L;
        }
        new StringBuilder("computeSleepTime ").append(lastProgress).append(" ").append(currentProgress)
                .append(" ").append(sleepMillis).toString();
        return sleepMillis;
    }

    protected void pollTask() {
        FileManagerPrefs prefs = new FileManagerPrefs();
        // The prefs are marked running with lastProgress, but the loop's own progress tracking
        // starts from 0.
        prefs.markRunning(lastProgress);
        int curProgress = 0;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            FileManagerTaskResponse info;
            while (true) {
                info = queryTask(taskId);
                if (info != null) {
                    String log = "progress =: " + info.progress;
                    // Only success and failed are final. Any other status counts as in progress
                    // and is reported with status 0 before the next sleep.
                    if ("success".equals(info.status) || "failed".equals(info.status)) {
                        log = "status =: " + info.status;
                        break;
                    }
                    onTaskProgress(info, 0);
                } else {
                    break;
                }
                try {
                    // The interval is computed from the progress of the previous round and the one
                    // just received, and an interrupt only shortens the wait.
                    Thread.sleep(computeSleepTime(curProgress, info.progress));
                } catch (InterruptedException e) {
                }
                curProgress = info.progress;
            }
            // The last reply, or null when a query produced nothing, goes to the subclass; the int
            // it returns is not used here.
            handleTaskResponse(info);

        } catch (RemoteException e) {
            // Network and server errors both reach the subclass as status 4 with no response.
            onTaskProgress(null, 4);
        } catch (IOException e) {
            onTaskProgress(null, 4);
        } finally {
            // The prefs are read afresh, and a status still showing running is changed to success.
            // This runs on every exit path, including after status 4.
            prefs = new FileManagerPrefs();
            if ("running".equals(prefs.getStatus())) {
                prefs.markSuccess();
            }
        }
    }

    /**
     * 轮询任务进度回调.
     *
     * @param response 返回内容
     * @param status 返回状态
     */
    protected abstract void onTaskProgress(FileManagerTaskResponse response, int status);

    /**
     * 处理任务轮询结果.
     *
     * @param info 轮询结果
     */
    protected abstract int handleTaskResponse(FileManagerTaskResponse info);
}
