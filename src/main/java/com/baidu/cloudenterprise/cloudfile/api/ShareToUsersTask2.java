/*
 * Sends the given user list and target uk to the server for one file through modifyShareUsers. On
 * success it runs SyncShareMembersTask on the same thread so that the local member list is
 * refreshed. It then reports status 1 or 2 to the receiver.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public class ShareToUsersTask2 extends AbstractCloudJob {
    
    private ArrayList<ShareUserItemInfo> users;
    private long fileId;
    private long targetUk;
    
    public ShareToUsersTask2(ApiParams apiParams, long fileId, long targetUk, ArrayList<ShareUserItemInfo> users) {
        super(apiParams);
        
        this.fileId = fileId;
        this.users = users;
        this.targetUk = targetUk;
    }

    @Override
    protected void doWork() {
        // result stays false after a remote or IO error, so the receiver gets status 2 after the
        // error callback as well.
        boolean result = false;
        try {
            result = addShareUsers();
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
        }
        
        // The member sync runs synchronously through execute2 with share type 1, before the
        // receiver is told about the result.
        if (result) {
            // 启动SyncShareMembersTask任务
            SyncShareMembersTask syncTask = new SyncShareMembersTask(new ApiParams(context), fileId, 1);
            syncTask.execute2();
        }
        
        if (receiver != null) {
            if (result) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }
    
    /**
     * Returns the API's boolean result. Key-setup and JSON exceptions count as false, while
     * RemoteException and IOException propagate to doWork.
     */
    private boolean addShareUsers() throws RemoteException, IOException {
        boolean result;
        
        try {
            CloudFileApi api = new CloudFileApi(this.bduss, this.uid, this.stoken);
            result = api.modifyShareUsers(this.fileId, this.users, this.targetUk);
        } catch (KeyManagementException e) {
            e.getMessage();
            result = false;
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
            result = false;
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            result = false;
        } catch (KeyStoreException e) {
            e.getMessage();
            result = false;
        } catch (JSONException e) {
            e.getMessage();
            result = false;
        }
        
        return result;
    }
}
