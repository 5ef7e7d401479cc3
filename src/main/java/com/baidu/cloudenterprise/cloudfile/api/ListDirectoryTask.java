/*
 * Lists one cloud directory page by page into the local database. It skips the work when the
 * account has changed, the task was cancelled, or the same directory was listed too recently.
 * doWork asks RefreshResultHelper whether an answer can be sent without the server. If not, it
 * marks the directory as refreshing, optionally clears the stored refresh record, and runs
 * fetchAllPages. removeFromCache clears the refreshing mark on the success path and on every
 * failure path of fetchAllPages. After a complete pass, a full sync is started as long as
 * DiffPrefs has not yet recorded a diff result.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.cloudfile.storage.prefs.DiffPrefs;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

class ListDirectoryTask extends AbstractCloudJob {

    private String dirPath;
    private boolean forceRefresh;

    public ListDirectoryTask(ApiParams apiParams, String dirPath, boolean forceRefresh) {
        super(apiParams);
        this.dirPath = dirPath;
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected void doWork() {
        // bduss是否发生变化
        if (!bduss.equals(AccountManager.getInstance().getUserName())) {
            // bduss发生变化
            return;
        }

        if (isRecentlyListed()) {
            return;
        }
        
        if (isCancelled()) {
            // 任务被取消
            return;
        }

        CloudFileDao cloudFileDao = new CloudFileDao(bduss);

        try {
            // A true result means RefreshResultHelper already answered the receiver. An exception
            // from it or from startRefreshing sends status 2 before any paging.
            if (RefreshResultHelper.sendRefreshResult(context, receiver, dirPath, cloudFileDao)) {
                return;
            }

            cloudFileDao.startRefreshing(context, dirPath);
        } catch (Exception e) {
            sendStatus(2);
            return;
        }

        // 强刷前执行删除数据库cloud_file_refresh中对应记录
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(2);
        // On failure, this block clears the mark and sends status 2 but does not return, so paging
        // still runs afterwards.
        if (forceRefresh) {
            try {
                ops.add(cloudFileDao.buildDeleteRefreshOperation(dirPath));

                context.getContentResolver().applyBatch(CloudFileContract.AUTHORITY, ops);
            } catch (Exception e) {
                // 删除cloud_file和cloud_file_refresh中对应记录
                removeFromCache(dirPath, cloudFileDao);

                // 数据库错误
                sendStatus(2);
            }
        }

        // 分页
        if (fetchAllPages(cloudFileDao)) {
            // 删除cloud_file_refresh中对应记录
            removeFromCache(dirPath, cloudFileDao);

            // 所有分页执行结束。
            if (!DiffPrefs.isDiffResult()) {
                ApiParams apiParams = new ApiParams(context);
                FileTaskDispatcher.startSync(apiParams);
            }
        }
    }

    // 删除cloud_file_refresh中对应记录
    private void removeFromCache(String dirPath, CloudFileDao cloudFileDao) {
        try {
            // 删除cloud_file和cloud_file_refresh中对应记录
            cloudFileDao.stopRefreshing(context, dirPath);
        } catch (RemoteException e) {
            // do nothing
        } catch (OperationApplicationException e) {
            // do nothing
        }
    }

    /**
     * Requests pages until one comes back short. For example, without forceRefresh and with limit
     * 50: a page of 50 sets start to 50 and loops; a page of 12 sets start to 62 and ends the loop
     * with true. With forceRefresh, pages after the first use a limit of 400.
     */
    private boolean fetchAllPages(CloudFileDao cloudFileDao) {
        ArrayList<ContentProviderOperation> ops;
        int limit = 50;
        int start = 0;
        int count;
        boolean isFirst = true;

        // The account check runs before every page; an account switch clears the mark and returns
        // false.
        while (bduss.equals(AccountManager.getInstance().getUserName())) {
            if (!isFirst && forceRefresh) {
                limit = 400;
            }

            try {
                // refreshUserInfo runs before every page request, not only before the first.
                refreshUserInfo();
                count = listPage(start, limit, "time", true);
            } catch (IOException e) {
                // 删除cloud_file_refresh中对应记录
                removeFromCache(dirPath, cloudFileDao);

                // 网络错误
                ResultUtils.sendNetworkError(receiver);
                return false;
            } catch (com.baidu.cloudenterprise.kernel.net.exception.RemoteException e) {
                // 删除cloud_file_refresh中对应记录
                removeFromCache(dirPath, cloudFileDao);

                ResultUtils.sendRemoteError(e, receiver);
                return false;
            }

            String requestLog = "listDirectory 第" + 0 + "次请求结束";

            // count is -1 when listPage swallowed an error. On the first page this sends status 2;
            // on any page the refreshing mark is then cleared and false is returned.
            if (isFirst && count < 0) {
                sendStatus(2);
            } else {
                // The first usable page sends status 1 and records the list time that
                // isRecentlyListed throttles on, before any later pages are fetched.
                if (isFirst) {
                    String str = "isDirectory " + dirPath;
                    sendStatus(1);
                    DiffPrefs.setLastList(dirPath, System.currentTimeMillis());
                    isFirst = false;
                }

                // A count of -1 skips the paging step and falls to the failure check below.
                if (count != -1) {
                    start += count;
                    // 本页已满且任务未被取消时，继续请求下一页
                    if (limit == count && !isCancelled()) {
                        continue;
                    }
                }
            }

            // A negative count that is not -1 still adjusts start above, but ends here just like
            // -1.
            if (count < 0) {
                removeFromCache(dirPath, cloudFileDao);
                return false;
            }

            ops = new ArrayList<ContentProviderOperation>();
            // In force mode, the finished pass also deletes this directory's cloud_file and
            // refresh records; a batch failure clears the mark and returns false.
            if (forceRefresh && start >= 0) {
                try {
                    // 强刷时删除数据库cloud_file和cloud_file_refresh中对应记录
                    ops.add(cloudFileDao.buildDeleteFileOperation(dirPath));
                    ops.add(cloudFileDao.buildDeleteRefreshOperation(dirPath));
                    ContentProviderResult[] results = context.getContentResolver().applyBatch(
                            CloudFileContract.AUTHORITY, ops);

                    if (results.length > 0) {
                        String str = "清除强刷" + dirPath + "缓存成功";
                    } else {
                        String str = "清除强刷" + dirPath + "缓存失败";
                    }
                } catch (RemoteException e) {
                    removeFromCache(dirPath, cloudFileDao);
                    return false;
                } catch (OperationApplicationException e) {
                    removeFromCache(dirPath, cloudFileDao);
                    return false;
                }
            }

            return true;
        }

        // bduss发生变化，删除cloud_file_refresh中对应记录
        removeFromCache(dirPath, cloudFileDao);
        return false;
    }

    // 约定时间内已经被list成功过时，仍在被list的返回true
    private boolean isRecentlyListed() {
        // Returns true only when all of these hold: a diff result has been seen, the list is not
        // forced, the last listed path equals dirPath, and the last list is within the interval.
        if (DiffPrefs.isDiffResult()) {
            // 所有文件夹中，出现过一次全量结果后，进入list逻辑
        } else {
            // 所有文件夹尚未出现过全量结果
            return false;
        }

        if (forceRefresh) {
            // 手动强刷时，走list逻辑
            return false;
        }

        String lastPath = DiffPrefs.getLastListPath();
        if (TextUtils.isEmpty(lastPath)) {
            // 第一次List
            return false;
        }

        if (TextUtils.equals(lastPath, dirPath)) {
            // 与上一次List的是同一目录
        } else {
            return false;
        }

        long lastTime = DiffPrefs.getLastListTime();
        long curTime = System.currentTimeMillis();
        // The default interval is 10000 ms, and a positive server listFrequency replaces it. For
        // example, with listFrequency 0 and a last list 4000 ms ago, the request is throttled.
        long deltaTime = 10000L;
        ServerFeatureConfig config =  ServerFeatureConfig.getInstance();
        if (0L < config.listFrequency) {
            deltaTime = config.listFrequency;
        }

        if (curTime - lastTime <= deltaTime) {
            // 已经list成功过，再次List时间间隔小于控制间隔，停止请求服务器
            CloudFileDao cloudFileDao = new CloudFileDao(bduss);
            String str = " 已经list成功过，并且 距上次list时间小于控制" + deltaTime;
            // The refreshing mark is cleared here because doWork returns right after a true
            // result.
            removeFromCache(dirPath, cloudFileDao);

            if (receiver == null) {
                return true;
            }

            // With a receiver, it waits one second and then reports status 1, as if the list had
            // succeeded.
            SystemClock.sleep(1000);
            sendStatus(1);
            return true;
        }

        return false;
    }

    /**
     * Returns the count from listFiles. Key-setup and JSON exceptions become -1, while IOException
     * and RemoteException propagate to fetchAllPages.
     */
    private int listPage(int start, int limit, String order, boolean hasTargetUk)
            throws IOException, com.baidu.cloudenterprise.kernel.net.exception.RemoteException {
        int result;

        try {
            CloudFileApi cloudApi = new CloudFileApi(bduss, uid, stoken);
            result = cloudApi.listFiles(dirPath, start, limit, order, hasTargetUk, forceRefresh);
        } catch (KeyManagementException e) {
            return -1;
        } catch (UnrecoverableKeyException e) {
            return -1;
        } catch (NoSuchAlgorithmException e) {
            return -1;
        } catch (KeyStoreException e) {
            return -1;
        } catch (JSONException e) {
            return -1;
        }

        return result;
    }

    /**
     * Does nothing without a receiver, and always sends an empty Bundle.
     */
    private void sendStatus(int status) {
        if (receiver != null) {
            Bundle data = Bundle.EMPTY;
            receiver.send(status, data);
        }
    }
}
