/*
 * Background job that binds a device: doWork calls bindDevice, which builds a DeviceApiClient from
 * the job's session fields and calls bind, then reports to the receiver. A parsed response goes
 * out as code 1 with the response parcelled under the RESULT key; a null response, which is what
 * security or JSON failures collapse to, goes out as code 2; RemoteException and IOException are
 * routed through ResultUtils.
 */
package com.baidu.cloudenterprise.device.api;

import android.os.Bundle;
import android.util.Log;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.device.api.model.DeviceBindResponse;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class DeviceBindTask extends AbstractCloudJob {

    private final String deviceId;
    private final String deviceToken;
    private final String description;

    DeviceBindTask(ApiParams params, String deviceId, String deviceToken, String description) {
        super(params);
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.description = description;
    }

    @Override
    protected void doWork() {
        try {
            DeviceBindResponse result = bindDevice();
            // Only this path checks receiver; the catch branches below pass it to ResultUtils as
            // is.
            if (receiver != null) {
                if (result != null) {
                    Bundle rsBundle = new Bundle();
                    rsBundle.putParcelable("com.baidu.cloudenterprise.RESULT", result);
                    receiver.send(1, rsBundle);
                } else {
                    receiver.send(2, Bundle.EMPTY);
                }
            }
        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
        }
    }

    private DeviceBindResponse bindDevice() throws RemoteException, IOException {
        DeviceBindResponse response = null;
        try {
            DeviceApiClient client = new DeviceApiClient(bduss, uid, stoken);
            response = client.bind(deviceId, deviceToken, description);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
                | KeyStoreException | JSONException e) {
            Log.e("DeviceBindTask", "bindDevice failed", e);
        }

        return response;
    }
}
