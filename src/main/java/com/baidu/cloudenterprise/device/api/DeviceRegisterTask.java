/*
 * Background job that registers a device: doWork calls requestRegister, which builds a
 * DeviceApiClient from the job's session fields and passes the stored type and fields to register.
 * A response goes to the receiver as code 1, parcelled under the RESULT key; a null response gives
 * code 2 with an empty bundle; RemoteException and IOException go through ResultUtils as remote
 * and network errors.
 */
package com.baidu.cloudenterprise.device.api;

import android.os.Bundle;
import android.util.Log;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.device.api.model.DeviceRegisterResponse;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class DeviceRegisterTask extends AbstractCloudJob {

	/**
	 * Stored unchanged and interpreted only by DeviceApiClient.register, which picks the sent
	 * fields from it.
	 */
	private final int type;
    private final String deviceType;
    private final String deviceAddr;
    private final String registerCode;

    DeviceRegisterTask(ApiParams params, final int type, final String deviceType,
            final String deviceAddr, final String registerCode) {
        super(params);
        
        this.type = type;
        this.deviceType = deviceType;
        this.deviceAddr = deviceAddr;
        this.registerCode = registerCode;
    }

    @Override
    protected void doWork() {
        try {
            DeviceRegisterResponse result = requestRegister();
            // Nothing is sent when receiver is null, though the registration request has still
            // been made.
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

    private DeviceRegisterResponse requestRegister() throws RemoteException, IOException {
        DeviceRegisterResponse response = null;
        try {
            DeviceApiClient client = new DeviceApiClient(bduss, uid, stoken);
            response = client.register(type, deviceType, deviceAddr, registerCode);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
                | KeyStoreException | JSONException e) {
            Log.e("DeviceRegisterTask", "register device failed", e);
        }

        return response;
    }
}
