/*
 * Creates a file or folder on the server in a background job and reports the outcome to the job's
 * result receiver. doWork calls requestCreateFile, which builds a CloudFileApi from the inherited
 * bduss, uid and stoken and calls createFolder with the path, auto-rename flag, mode and parent fs
 * id. A reply with a non-zero fs id is sent with code 1, the id stored under the RESULT key. A
 * null reply or a zero id gives code 2, while RemoteException and IOException go to ResultUtils as
 * remote and network errors.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.CreateFileResponse;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

class CreateFileTask extends AbstractCloudJob {

    private String remotePath;

    private boolean autoRename;

    private long parentFsId;

    /**
     * Holds the isdir constructor argument; createFolder receives it as given.
     */
    private int mode;

    public CreateFileTask(ApiParams params, String cloudPath, boolean autoRename, int isdir, long parentID) {
        super(params);
        this.remotePath = cloudPath;
        this.autoRename = autoRename;
        this.parentFsId = parentID;
        this.mode = isdir;
    }

    @Override
    protected void doWork() {
        try {
            CreateFileResponse response = requestCreateFile();
            if (receiver != null) {
                // A zero fs id counts as failure just like a null reply: a response with mFsId 0
                // is sent as code 2, not code 1.
                if (response != null && response.mFsId != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("com.baidu.cloudenterprise.RESULT", response.mFsId);
                    receiver.send(1, bundle);
                } else {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
        }
    }

    CreateFileResponse requestCreateFile() throws RemoteException, IOException {
        CreateFileResponse response = null;
        // No request is made when bduss is null or differs from the user name AccountManager
        // reports now; the null returned here makes doWork send code 2.
        if (bduss == null || !bduss.equals(AccountManager.getInstance().getUserName())) {
            return null;
        }
        // Key-store, TLS setup and JSON exceptions are caught here and leave response null, so
        // they also end as code 2; only RemoteException and IOException reach doWork's catch
        // blocks.
        try {
            CloudFileApi fileApi = new CloudFileApi(bduss, uid, stoken);
            response = fileApi.createFolder(remotePath, autoRename, mode, parentFsId);
        } catch (KeyManagementException | UnrecoverableKeyException
                | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
        }
        return response;
    }
}
