/*
 * Background job that asks the server to delete the active invite link and reports the outcome to
 * its receiver. doWork calls requestDeleteInvite, which builds a TeamAdminApi from the job's
 * bduss, uid and stoken. Network and remote failures are reported through ResultUtils and end the
 * job; otherwise the boolean result picks the code sent.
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

public class DeleteInviteTask extends AbstractCloudJob {

    public DeleteInviteTask(ApiParams param) {
        super(param);
    }

    @Override
    protected void doWork() {

        boolean deleteResult;
        try {
            deleteResult = requestDeleteInvite();

            String message = "deleteResult:" + deleteResult;
        } catch (IOException e1) {
            e1.getMessage();
            ResultUtils.sendNetworkError(receiver);
            // Returning here keeps the error report from being followed by a code 1 or 2 send.
            return;
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        }

        // Only a true result sends code 1. A false result sends code 2.
        if (receiver != null && deleteResult) {
            receiver.send(1, Bundle.EMPTY);
        } else if (receiver != null) {
            receiver.send(2, Bundle.EMPTY);
        }
    }

    /**
     * JSON and key-store exceptions are caught here and yield false, so doWork reports them as
     * code 2, the same as a false from the server.
     */
    private boolean requestDeleteInvite() throws IOException, RemoteException {

        try {
            TeamAdminApi api = new TeamAdminApi(bduss, uid, stoken);

            return api.deleteInvite();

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

        return false;
    }

}
