/*
 * Static entry points that check the parameters with isValidParams and, if they pass, submit the
 * matching task to the scheduler for the params' context. Invalid parameters drop the request
 * silently, and no receiver is notified.
 */
package com.baidu.cloudenterprise.sharefile.api;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;

import java.util.ArrayList;

public class ShareFileTasks extends ApiUtils {
    /**
     * 获取文件列表入口
     */
    public static void startListShareFiles(ApiParams params, String path, int start, long ownerUk,
                                           ArrayList<Integer> folderList) {
        if (isValidParams(params)) {
            // A start of 0 makes the task clear the stored rows for the path before inserting the
            // fetched ones.
            getScheduler(params.getContext()).submit(new ListShareFilesTask(params, path, start, ownerUk, folderList));
        }
    }

    // 添加收藏入口
    public static void startAddCollect(ApiParams params, long fileId) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new AddCollectTask(params, fileId));
        }
    }

    // 删除收藏入口
    public static void startDelCollect(ApiParams params, long fileId) {
        if (isValidParams(params)) {
            getScheduler(params.getContext()).submit(new DelCollectTask(params, fileId));
        }
    }
}
