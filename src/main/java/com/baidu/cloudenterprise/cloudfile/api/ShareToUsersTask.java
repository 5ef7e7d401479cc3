/*
 * Makes the deleteShareUsers call against the cloud API and, after a success, mirrors the change
 * locally and refreshes membership before replying. doWork calls requestShare, which builds a
 * CloudFileApi from the inherited bduss, uid and stoken. On success with type 1 it writes flags &
 * 2 as the share type through CloudFileDao. On any success it then runs a member sync for the fs
 * id, and finally sends code 1 or code 2 to the receiver.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Removes users from the share of one fs id (type 0), or with type 1 ends the share. On success it
 * updates the local share type, syncs members, then replies with code 1.
 */
public class ShareToUsersTask extends AbstractCloudJob {

    private long fsId;

    private int type;

    /**
     * Only bit 2 is read, and only when type is 1.
     */
    private int flags;

    private ArrayList<ShareUserItemInfo> shareUsers;

    public ShareToUsersTask(ApiParams params, long fsId, int type, int flags,
            ArrayList<ShareUserItemInfo> shareUsers) {
        super(params);
        this.fsId = fsId;
        this.type = type;
        this.flags = flags;
        this.shareUsers = shareUsers;
    }

    @Override
    protected void doWork() {
        boolean success = false;
        try {
            success = requestShare();
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
        }

        if (success && (type == 1)) {
            // Keeps only bit 2: flags 3 gives perm 2, flags 5 gives perm 0.
            int perm = flags & 2;
            new CloudFileDao(bduss).updateShareType(context, fsId, perm);
        }

        if (success) {
            // Called through execute2 on a fresh ApiParams built from the context, with the fs id
            // and 1, rather than submitted to a scheduler; it runs before the receiver reply is
            // sent.
            SyncShareMembersTask task = new SyncShareMembersTask(new ApiParams(this.context), fsId, 1);
            task.execute2();
        }

        if (receiver != null) {
            if (success) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * Key-store, TLS setup and JSON exceptions leave success false, so doWork sends code 2.
     */
    private boolean requestShare() throws RemoteException, IOException {
        boolean success = false;
        try {
            CloudFileApi fileAPi = new CloudFileApi(bduss, uid, stoken);
            success = fileAPi.deleteShareUsers(fsId, type, shareUsers);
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
        return success;
    }
}
