/*
 * Background job that asks the server for a new invite link with a given quota and expiry, then
 * passes the link to its receiver. doWork calls requestInviteLink, which goes through
 * TeamAdminApi.genInviteLink. Network and remote failures are reported through ResultUtils and end
 * the job. A returned link is sent with code 1 under the RESULT key; a null response or null link
 * sends code 2.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.GenInviteLinkResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class GenerateInviteLinkTask extends AbstractCloudJob {

    private int quota;
    private long expire;

    public GenerateInviteLinkTask(ApiParams param, int enterpriseSize, long expire) {
        super(param);

        // The enterpriseSize argument is stored as quota; a negative expire is later left out of
        // the request by genInviteLink.
        this.quota = enterpriseSize;
        this.expire = expire;

    }

    @Override
    protected void doWork() {

        GenInviteLinkResponse response;

        try {
            response = requestInviteLink(quota, expire);
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        if (receiver != null)
            if (response != null && response.mUri != null) {
                Bundle data = new Bundle();

                data.putString("com.baidu.cloudenterprise.RESULT", response.mUri);
                receiver.send(1, data);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }

    }

    /**
     * JSON and key-store exceptions yield null here, which doWork turns into code 2.
     */
    private GenInviteLinkResponse requestInviteLink(int enterpriseSize, long expire)
            throws IOException, RemoteException {

        try {
            TeamAdminApi api = new TeamAdminApi(bduss, uid, stoken);

            return api.genInviteLink(enterpriseSize, expire);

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

        return null;

    }

}
