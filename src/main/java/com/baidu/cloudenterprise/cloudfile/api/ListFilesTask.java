/*
 * Fetches metadata for the given paths and file ids through getFileMeta, using the start, limit,
 * sort and flags values it was built with. The list is sent to the receiver with status 1 under
 * the RESULT key, or status 2 is sent when queryFiles yields null. Remote and IO failures go
 * through ResultUtils instead.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.FilePathInfo;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ListFilesTask extends AbstractCloudJob {
    private List<FilePathInfo> filePaths;
    private List<Long> fileIds;
    private int start;
    private int limit;
    private int sortType;
    private int sortOrder;
    private int flags;
    
    public ListFilesTask(ApiParams apiParams,
                         List<FilePathInfo> filePaths,
                         List<Long> fileIds,
                         int start,
                         int limit,
                         int sortType,
                         int sortOrder,
                         int flags) {
        super(apiParams);
        this.filePaths = filePaths;
        this.fileIds = fileIds;
        this.start = start;
        this.limit = limit;
        this.sortType = sortType;
        this.sortOrder = sortOrder;
        this.flags = flags;
    }

    @Override
    protected void doWork() {
        try {
            ArrayList<CloudFile> cloudfiles = queryFiles();
            
            // Null covers both an account mismatch and a swallowed key-setup or JSON exception.
            if (cloudfiles != null) {
                Bundle data = new Bundle();
                data.putParcelableArrayList("com.baidu.cloudenterprise.RESULT", cloudfiles);
                // The receiver is dereferenced here and on the status 2 path without a null check,
                // so this task needs one.
                receiver.send(1, data);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
        }
    }
    
    /**
     * Calls the API only when bduss is non-null and matches the signed-in user name; otherwise it
     * returns null.
     */
    private ArrayList<CloudFile> queryFiles() throws RemoteException, IOException {
        ArrayList<CloudFile> cloudfiles = null;

        if (this.bduss != null && this.bduss.equals(AccountManager.getInstance().getUserName())) {
            try {
                CloudFileApi api = new CloudFileApi(this.bduss, this.uid, this.stoken);
                cloudfiles = api.getFileMeta(this.filePaths, this.fileIds, this.start, this.limit, this.sortType, this.sortOrder, this.flags);
            } catch (JSONException e) {
                e.getMessage();
            } catch (KeyManagementException e) {
                e.getMessage();
            } catch (UnrecoverableKeyException e) {
                e.getMessage();
            } catch (NoSuchAlgorithmException e) {
                e.getMessage();
            } catch (KeyStoreException e) {
                e.getMessage();
            }
        }
        return cloudfiles;
    }
}
