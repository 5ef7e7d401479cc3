/*
 * Fetches the shared members of one file and mirrors them into the local team member table. When
 * the member list is empty, it clears the table and trims the file's share type flags. The members
 * are sent to the receiver with status 1, or status 2 is sent when the fetch returned null.
 * execute2 lets other tasks run this synchronously, with every exception swallowed.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.GetSharedMembersResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareMembersInfo;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public class SyncShareMembersTask extends AbstractCloudJob {
    
    private long fileId;
    private int shareType;
    
    public SyncShareMembersTask(ApiParams apiParams, long fileId, int shareType) {
        super(apiParams);
        this.fileId = fileId;
        this.shareType = shareType;
    }

    @Override
    protected void doWork() throws JSONException {
        GetSharedMembersResponse members;
        try {
            members = fetchMembers();
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }
        // A null response covers both an account mismatch and a swallowed key-setup or JSON
        // exception in fetchMembers.
        if (members != null) {
            ArrayList<ShareMembersInfo> userInfos = members.getUserInfos();
            TeamMemberDb db = new TeamMemberDb(bduss);
            // A non-empty list replaces the stored members; a null or empty list clears them and
            // adjusts the file's share type.
            if (userInfos != null && !userInfos.isEmpty()) {
                db.replaceShareMembers(context, userInfos);
            } else {
                db.clearMembers(context);
                CloudFileDao cloudFileDao = new CloudFileDao(bduss);
                int shareType = cloudFileDao.getShareType(context, fileId);
                // 没有共享成员时只保留第2位的共享标记
                int newShareType = shareType & 2;
                if (shareType != newShareType) {
                    cloudFileDao.updateShareType(context, fileId, newShareType);
                }
            }
            if (receiver != null) {
                Bundle data = new Bundle();
                // userInfos may be null or empty here; it is put into the Bundle as it is.
                data.putParcelableArrayList("com.baidu.cloudenterprise.RESULT", userInfos);
                receiver.send(1, data);
            }
        } else {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }
    
    /**
     * Runs doWork on the caller's thread and swallows any exception, including the JSONException
     * that doWork declares.
     */
    public void execute2() {
        try {
            doWork();
        } catch (Exception e) {
            e.getMessage();
        }
    }
    
    /**
     * Calls the API only when bduss is non-null and matches the signed-in user name; otherwise it
     * returns null.
     */
    private GetSharedMembersResponse fetchMembers() throws RemoteException, IOException {
        GetSharedMembersResponse members = null;
        
        if (this.bduss != null && this.bduss.equals(AccountManager.getInstance().getUserName())) {
            try {
                CloudFileApi api = new CloudFileApi(this.bduss, this.uid, this.stoken);
                members = api.getSharedMembers(this.fileId, this.shareType);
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
        
        return members;
    }

}
