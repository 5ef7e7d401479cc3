/*
 * Sends one user's new role and name to TeamAdminApi.modifyInvite and reports code 1 when the call
 * returns true. updateMemberInfo turns JSON, key management, key recovery, algorithm and key store
 * errors into false. doWork therefore reports those errors as code 2, the same as a false answer
 * from the call. RemoteException and IOException skip the result codes and are reported through
 * ResultUtils.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class UpdateMemberJob extends AbstractCloudJob {
    /**
     * Set once in the constructor and passed unchanged to updateMemberInfo.
     */
    private long userId;
    private int role;
    private String newName;

    public UpdateMemberJob(ApiParams params, long userId, int role, String newName) {
        super(params);
        this.userId = userId;
        this.role = role;
        this.newName = newName;
    }

    @Override
    protected void doWork() {
        // On a remote or network error only the error is sent.
        boolean updated = false;
        try {
            updated = updateMemberInfo(userId, role, newName);
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        // A false result without an exception sends code 2.
        if (updated && receiver != null) {
            receiver.send(1, Bundle.EMPTY);
        } else if (receiver != null) {
            receiver.send(2, Bundle.EMPTY);
        }
    }

    /**
     * Each security or JSON exception has its own catch, but all behave alike: success stays false
     * and no exception leaves the method.
     */
    private boolean updateMemberInfo(long userId, int role, String newName) throws RemoteException, IOException {
        boolean success = false;
        try {
            success = new TeamAdminApi(bduss, uid, stoken).modifyInvite(userId, role, newName);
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
        return success;
    }
}
