/*
 * Background job that reports push-channel details for a device: doWork calls report, which asks
 * DeviceApiClient.reportPush and turns its Boolean into receiver code 1 on success or 2 otherwise,
 * both with an empty bundle. RemoteException and IOException go through ResultUtils.
 */
package com.baidu.cloudenterprise.device.api;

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

public class DeviceReportTask extends AbstractCloudJob {

	private String deviceId;
	private String deviceToken;
    private String channelId;
    private String bindUid;
    
    DeviceReportTask(ApiParams params, String deviceId, 
    		String deviceToken, String channelId, String bindUid) {
        super(params);
        
        this.deviceId = deviceId;
    	this.deviceToken = deviceToken;
        this.channelId = channelId;
        this.bindUid = bindUid;
    }
    

	@Override
	protected void doWork() {
		try {
			boolean success;
			success = report();
			if (receiver != null) {
				// false covers empty arguments rejected before any request, a non-zero server
				// error code, and the security or JSON failures caught in report.
				if (success) {
					receiver.send(1, Bundle.EMPTY);
				} else {
					receiver.send(
							2,
							Bundle.EMPTY);
				}
			}
		} catch (RemoteException e) {
			ResultUtils.sendRemoteError(e, receiver);
		} catch (IOException e) {
			ResultUtils.sendNetworkError(receiver);
		}
	}
	
	/**
	 * Public and callable directly; it throws only the remote and network errors, and every other
	 * checked failure yields false.
	 */
	public boolean report() throws RemoteException, IOException {
		boolean success = false;
		try {
            DeviceApiClient client = new DeviceApiClient(bduss, uid, stoken);
            success = client.reportPush(deviceId, deviceToken, channelId, bindUid);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
                | KeyStoreException | JSONException e) {

        }
        return success;
	}

}
