/*
 * Asks the server whether the invite tip should show and passes the answer on as a local broadcast
 * with action ACTION_SHOW_INVITE_TIPS and the boolean extra extra_show_tips. queryShowTips returns
 * false on key store, TLS and JSON errors, so those cases broadcast false. Remote and network
 * errors go through ResultUtils and skip the broadcast.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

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

public class ShowInviteTipsJob extends AbstractCloudJob {

    public ShowInviteTipsJob(ApiParams params) {
        super(params);
    }

    @Override
    protected void doWork() {
        boolean showTips;
        try {
            showTips = queryShowTips();
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        broadcastShowTips(showTips);

        // The receiver hears code 1 only when the tip should show. A false answer sends nothing to
        // it, and only the broadcast carries the result.
        if (receiver != null && showTips) {
            if (receiver != null) {
                receiver.send(1, Bundle.EMPTY);
            }
        }
    }

    private boolean queryShowTips() throws RemoteException, IOException {
        boolean show = false;
        try {
            show = new TeamAdminApi(bduss, uid, stoken).getInviteRedStatus();
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            e.getMessage();
        }
        return show;
    }

    /**
     * LocalBroadcastManager delivers the intent only inside this app's process, to receivers
     * registered for this action.
     */
    private void broadcastShowTips(boolean show) {
        final Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_SHOW_INVITE_TIPS");
        intent.putExtra("extra_show_tips", show);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
