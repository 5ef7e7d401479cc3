/*
 * Adds share users to a file or folder in the background and brings local data up to date on
 * success. doWork calls CloudFileApi.addShareUsers through runAddUsers. When that succeeds it
 * clears the cached share users, starts SyncShareMembersTask to fetch them again, and sets bit 1
 * of the file's stored share type. Finally it sends the receiver code 1 for success or 2 for
 * failure, and a server error goes through ResultUtils instead and returns early.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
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

public class ShareUsersTask extends AbstractCloudJob {

    private final long fid;
    private final long ownerUk;
    private final int share;
    /**
     * The users list is passed to the API unchanged. A null or empty list makes addShareUsers
     * return true without a request, so the task still runs the success steps.
     */
    private final ArrayList<ShareUserItemInfo> users;

    public ShareUsersTask(ApiParams apiParams, long fid, long ownerUk, int share,
            ArrayList<ShareUserItemInfo> users) {
        super(apiParams);
        this.fid = fid;
        this.ownerUk = ownerUk;
        this.share = share;
        this.users = users;
    }

    @Override
    protected void doWork() {
        boolean result = false;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            result = runAddUsers();
        } catch (RemoteException e) {
            // A server error is reported through ResultUtils, and the early return skips both the
            // local updates and the 1/2 code.
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            // After a network error the method carries on with result false, so a non-null
            // receiver is also sent code 2.
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
        }
        if (result) {
            // The cached share-user list is cleared before SyncShareMembersTask reloads the
            // members for this fid, so stale entries are not shown.
            TeamMemberDb db = new TeamMemberDb(bduss);
            db.clearShareUsers(context);
            SyncShareMembersTask task = new SyncShareMembersTask(new ApiParams(context), fid, 1);
            task.execute2();
            // 尚未带有第1位标记时补上
            if ((share & 1) == 0) {
                CloudFileDao dao = new CloudFileDao(bduss);
                // For example, share 2 is stored as 3, while share 1 or 3 already has the bit and
                // causes no write.
                dao.updateShareType(context, fid, share | 1);
            }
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
     * Key-store and JSON failures are caught and give false, while RemoteException and IOException
     * go up to doWork for error reporting.
     */
    private boolean runAddUsers() throws RemoteException, IOException {

        boolean result = false;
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
            result = new CloudFileApi(bduss, uid, stoken).addShareUsers(fid, ownerUk, share, users);
        } catch (KeyManagementException e) {
            e.getMessage();
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
        return result;
    }
}
