package com.baidu.cloudenterprise.versionupdate.io;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * The task of check latest version
 */
class CheckVersionTask extends AbstractCloudJob {

    /**
     * @param params The parameters needed to execute this task.
     */
    public CheckVersionTask(ApiParams params) {
        super(params);
    }

    /**
     * Fetches the latest version from the network
     * and sends the result through the receiver.
     */
    @Override
    protected void doWork() {
        Version version;
        try {
            version = fetchVersion();
            // Code 1 carries the parsed Version under the RESULT key. Code 2 sends an empty bundle
            // and means no version was obtained. With no receiver the result is dropped.
            if (receiver != null) {
                if (version != null){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("com.baidu.cloudenterprise.RESULT", version);
                    receiver.send(1, bundle);
                }else{
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        } catch (RemoteException e) {
            // Only RemoteException and IOException leave fetchVersion. The key-store and JSON
            // exceptions are caught there, yield null and arrive as code 2.
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
        }
    }

    /**
     * Requests the latest version from the server.
     * 
     * @return the latest version, or null if there is no bduss or the request failed.
     */
    private Version fetchVersion() throws RemoteException, IOException {
        Version version = null;
        // Without a bduss no request is made and null is returned, which doWork reports as code 2.
        if (bduss != null) {
            try {
                version = new VersionApi(bduss, uid, stoken).getLatestVersion();
            } catch (KeyManagementException e) {
            } catch (UnrecoverableKeyException e) {
            } catch (NoSuchAlgorithmException e) {
            } catch (KeyStoreException e) {
            } catch (JSONException e) {
            }
        }
        return version;
    }
}
