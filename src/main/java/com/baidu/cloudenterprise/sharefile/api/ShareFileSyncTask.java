/*
 * Shared base for share-file jobs. listShareFiles wraps one ShareFileApi call and turns security
 * and JSON failures into null, and syncShareFiles uses it to page through a path and rewrite the
 * stored rows through ShareFileDao. Both read the credentials and context held by
 * AbstractCloudJob.
 */
package com.baidu.cloudenterprise.sharefile.api;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.sharefile.api.model.ListShareFilesResponse;
import com.baidu.cloudenterprise.sharefile.model.ShareFile;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileDao;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public abstract class ShareFileSyncTask extends AbstractCloudJob {
    public ShareFileSyncTask(ApiParams apiParams) {
        super(apiParams);
    }

    protected void syncShareFiles(String path, int start, long ownerUk, ArrayList<Integer> folderList)
            throws IOException, RemoteException {
        boolean clearItemsBeforeInsert = start == 0;
        boolean shareFolderCommon = folderList != null ? true : false;
        final int limit = 50;

        ArrayList<ShareFile> items = new ArrayList<>();
        while (true) {
            ListShareFilesResponse result = listShareFiles(path, start, limit, "ctime",
                    true, ownerUk, folderList);
            // A null response ends the sync with no database change at all, dropping pages already
            // fetched, while a null list inside a response still goes on to write them.
            if (result == null) {
                return;
            }
            if (result.list == null) {
                break;
            }
            items.addAll(result.list);
            // This uses the same paging rule as the list task: paging continues only while hasMore
            // is 1 and fewer than 50 items are collected.
            if (result.hasMore == 1 && items.size() < limit) {
                start += limit;
            } else {
                break;
            }
        }
        ShareFileDao dao = new ShareFileDao(bduss);
        // Rows are cleared only after fetching finishes and only for a first-page sync, so an
        // exception during fetching leaves the old rows in place.
        if (clearItemsBeforeInsert) {
            dao.deleteFile(context, path, ownerUk, false, shareFolderCommon);
        }

        if (items.size() > 0) {
            dao.insertShareFiles(context, items, false, shareFolderCommon);
        }
    }

    protected ListShareFilesResponse listShareFiles(String path, int start, int limit,
                                                    String sortField, boolean sortDesc, long ownerUk, ArrayList<Integer> folderList)
            throws IOException, RemoteException {
        ListShareFilesResponse info = null;
        try {
            ShareFileApi shareFileApi = new ShareFileApi(bduss, uid, stoken);
            info = shareFileApi.listShareFiles(path, start, limit, sortField, sortDesc, ownerUk, folderList);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
                | KeyStoreException | JSONException e) {
        }
        return info;
    }
}
