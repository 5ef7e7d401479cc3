/*
 * Fetches a directory's share list in pages of 50, writes it through ShareFileDao, and sends the
 * receiver a Bundle with the next start, parent permission, owner, path and more-flag. A call
 * starting at 0 clears the stored path first. Network errors abort before any database write,
 * while a remote error still writes whatever was gathered.
 */
package com.baidu.cloudenterprise.sharefile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.sharefile.api.model.ListShareFilesResponse;
import com.baidu.cloudenterprise.sharefile.model.ShareFile;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileDao;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 异步根据路径更新分享文件列表的具体实现。
 * 先进行网络请求，后更新到数据库
 * */
class ListShareFilesTask extends ShareFileSyncTask {

    // 获取分享文件的路径
    private String path;

    // 分页起始位置
    private int start;

    // 文件所有者
    private long ownerUk;

    // 不为空时请求文件夹列表，并作为 oper 参数提交
    private ArrayList<Integer> folderList;

    public ListShareFilesTask(ApiParams apiParams, String path, int start, long ownerUk,
                              ArrayList<Integer> folderList) {
        super(apiParams);
        this.path = path;
        this.ownerUk = ownerUk;
        this.start = start;
        this.folderList = folderList;
    }

    @Override
    protected void doWork() {
        // If the task's bduss no longer equals the account manager's user name, the job ends with
        // no database write and no receiver call.
        if (!bduss.equals(AccountManager.getInstance().getUserName()))
            return;
        boolean clearItemsBeforeInsert = start == 0;
        boolean shareFolderCommon = folderList != null ? true : false;
        final int limit = 50;
        ListShareFilesResponse info = null;
        ArrayList<ShareFile> items = new ArrayList<>();
        boolean requestError = false;
        try {
            // 循环请求分享列表
            while (true) {
                // 根据排序规则排序
                info = listShareFiles(path, start, limit, "ctime", true, ownerUk, folderList);
                if (info == null || info.list == null) {
                    break;
                }
                items.addAll(info.list);
                // 全加载完了？
                if (info.hasMore == 1 && items.size() < limit) {
                    // Paging continues only while the server reports more and fewer than 50 items
                    // are gathered: 30 items with hasMore 1 moves start from 0 to 50 and fetches
                    // again, while a full page of 50 stops at once.
                    start += limit;
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // Items already gathered are dropped and the stored rows are left untouched.
            ResultUtils.sendNetworkError(receiver);
            return;
        } catch (RemoteException e) {
            // info keeps the last good page, so a failure on a later page still clears, inserts
            // and sends result 1 after the error, while a failure on the first page sends nothing
            // more.
            requestError = true;
            ResultUtils.sendRemoteError(e, receiver);
        }

        ShareFileDao dao = new ShareFileDao(bduss);
        // 是不是需要删除列表内容重新加载; a first page that failed (null info) keeps it
        if (clearItemsBeforeInsert && info != null) {
            dao.deleteFile(context, path, this.ownerUk, false, shareFolderCommon);
        }

        if (items.size() > 0) {
            dao.insertShareFiles(context, items, false, shareFolderCommon);
        }

        // 通知请求结果
        if (receiver != null) {
            if (info == null && !requestError) {
                receiver.send(2, Bundle.EMPTY);
            } else if (info != null) {
                Bundle data = new Bundle();
                // start was already advanced by the loop, so one page from 0 reports 50 and two
                // pages report 100.
                data.putInt("com.baidu.cloudenterprise.extra.PAGE_START", start + limit);
                data.putInt("com.baidu.cloudenterprise.extra.PARENT_PERMISSION", info.parentPermission);
                data.putLong("com.baidu.cloudenterprise.extra.LIST_OWNER_UK", ownerUk);
                data.putString("com.baidu.cloudenterprise.extra.LIST_PATH", path);
                data.putBoolean("com.baidu.cloudenterprise.RESULT", info.hasMore == 1);
                receiver.send(1, data);
            }
        }
    }
}
