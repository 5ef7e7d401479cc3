/*
 * Asks the server for a share link covering a set of fs ids, with a password and an expiry value,
 * and passes the link URL to the receiver. doWork calls requestShareLink, which builds a
 * CloudFileApi from the inherited bduss, uid and stoken and calls createShareLink. A non-null
 * response yields code 1 with shareLinkUrl under the RESULT key, and a null response yields code
 * 2. RemoteException is reported as a remote error and every other exception as a network error.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.CreateShareLinkResponse;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import org.json.JSONException;

public class CreateShareLinkTask extends AbstractCloudJob {

    private List<Long> fsIds;

    private String password;

    /**
     * Passed unchanged to createShareLink; FileTaskDispatcher hands it in from its expireDays
     * argument.
     */
    private long expireTime;

    public CreateShareLinkTask(ApiParams params, List<Long> fsIds, String password, long time) {
        super(params);
        this.fsIds = fsIds;
        this.password = password;
        this.expireTime = time;
    }

    @Override
    protected void doWork() {
        CreateShareLinkResponse response = null;
        try {
            response = requestShareLink();
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (Exception e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        if (response != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.baidu.cloudenterprise.RESULT", response.shareLinkUrl);
            receiver.send(1, bundle);
        } else {
            receiver.send(2, Bundle.EMPTY);
        }
    }

    private CreateShareLinkResponse requestShareLink() throws RemoteException, IOException {
        CreateShareLinkResponse response = null;
        // Key-store, TLS setup and JSON exceptions leave response null, which doWork turns into
        // code 2.
        try {
            CloudFileApi fileAPi = new CloudFileApi(bduss, uid, stoken);
            response = fileAPi.createShareLink(fsIds, password, expireTime);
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
        return response;
    }
}
