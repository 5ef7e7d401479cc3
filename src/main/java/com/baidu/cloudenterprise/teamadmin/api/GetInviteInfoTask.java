/*
 * Background job that loads the current invite link information and passes it to its receiver.
 * requestInviteInfo builds a TeamAdminApi from the job's bduss, uid and stoken and calls
 * getInviteInfo. Network and remote failures are reported through ResultUtils and end the job.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteInfoResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class GetInviteInfoTask extends AbstractCloudJob {

    public GetInviteInfoTask(ApiParams param) {
        super(param);
    }

    @Override
    protected void doWork() {

        // The catch blocks below return after reporting the error, so only a response or the null
        // of a JSON or key-store error reaches the receiver check.
        GetInviteInfoResponse infoResponse = null;

        try {
            infoResponse = requestInviteInfo();
        } catch (IOException e1) {
            e1.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        }

        // With a null receiver the response is discarded.
        if (receiver != null) {
            if (infoResponse != null) {
                Bundle data = new Bundle();
                // The whole response object goes into the bundle as a Parcelable under the RESULT
                // key.
                data.putParcelable("com.baidu.cloudenterprise.RESULT", infoResponse);
                receiver.send(1, data);
            } else {
                // A null response, meaning a JSON or key-store failure or a null result from
                // getInviteInfo, sends code 2 with an empty bundle.
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * Each caught checked exception is dropped and the method falls through to return null.
     */
    private GetInviteInfoResponse requestInviteInfo() throws IOException, RemoteException {

        try {
            TeamAdminApi api = new TeamAdminApi(bduss, uid, stoken);

            return api.getInviteInfo();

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
