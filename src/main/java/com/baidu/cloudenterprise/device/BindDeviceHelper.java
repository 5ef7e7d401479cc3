/*
 * Runs the device flow from stored state. bindOrRegister picks between registering, binding a
 * stored identity, or only reporting. Each network step goes through DeviceApi with a
 * ResultReceiver, and that receiver's result starts the next step through the callback. The
 * callback field is set only on the register and bind branches, so the receivers check it before
 * each use.
 */
package com.baidu.cloudenterprise.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.device.api.DeviceApi;
import com.baidu.cloudenterprise.device.api.model.DeviceRegisterResponse;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.device.display.SystemInfoUtil;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

/**
 * Registers the device once, binds it to the logged-in account, then reports it. The device
 * identity lives in ConfigStore, the bind flag per account in ConfigStore2.
 */
public class BindDeviceHelper {

	public interface DeviceRegisterBindCallback {
		public void onDeviceRegistered(DeviceRegisterResponse response);
		public void onBindFinished(boolean success);
	}

	/**
	 * Null until bindOrRegister takes its register or bind branch; the receivers skip callbacks
	 * while it is null.
	 */
	BindDeviceHelper.DeviceRegisterBindCallback callback;
	private static String appId = "YOUR_APP_ID";

	public BindDeviceHelper() {
	}
	
	/**
	 * Example: with id and token stored but no flag it binds; with either one empty the flag is
	 * cleared and it registers; with the flag set it only reports.
	 */
	public void bindOrRegister() {
		String deviceId = ConfigStore.getInstance().getString("dss_device_id");
		String deviceToken = ConfigStore.getInstance().getString("dss_device_token");
		// Without a stored device identity an earlier bind no longer counts
		if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceToken)) {
			ConfigStore2.getInstance().remove("dss_device_bind");
		}
		if (!ConfigStore2.getInstance().getBoolean("dss_device_bind", false)) {
			this.callback = new BindDeviceCallback(this);
			if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceToken)) {
				bindDevice(deviceId, deviceToken, SystemInfoUtil.getModel());
			} else {
				// Device type 0 and a null user id are sent, and the call does nothing unless the
				// user is logged in.
				registerDevice(0, appId, AppInfo.extraTag, null, SystemInfoUtil.getModel());
			}
		} else {
			rebindStoredDevice();
		}
	}

	/**
	 * Reads the identity fresh from the stores, so after a bind it reports the values the callback
	 * has just saved.
	 */
	final void rebindStoredDevice() {
		String deviceId = ConfigStore.getInstance().getString("dss_device_id");
		String deviceToken = ConfigStore.getInstance().getString("dss_device_token");
		String channelId = ConfigStore2.getInstance().getString("channel_id");
		String bindUid = ConfigStore2.getInstance().getString("bind_uid");
		ApiParams localParams = new ApiParams(BaseApplication.getContext(), null);
		DeviceApi.startReport(localParams, deviceId, deviceToken, channelId, bindUid);
	}

	/**
	 * When the user is logged out it returns without calling back, so the bind flag stays unset
	 * and the next bindOrRegister tries again.
	 */
	final void bindDevice(String deviceId, String deviceToken,
			String bindSource) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			return;
		}
		// new Handler() takes the calling thread's Looper, so this must run on a thread that has
		// one, and results are delivered back on that thread.
		ResultReceiver localResultReceiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				boolean success = false;
				// Result code 1 means success; any other code reports failure to the callback.
				if (resultCode == 1) {
					success = true;
				} else {
					if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
						resultData.getInt("com.baidu.cloudenterprise.ERROR");
					}
				}
				if (callback != null){
					callback.onBindFinished(success);
				}
			}
		};
		ApiParams localParams = new ApiParams(BaseApplication.getContext(), localResultReceiver);
		DeviceApi.startBind(localParams, deviceId, deviceToken, bindSource);
	}

	private void registerDevice(int deviceType, String appId, String extraTag,
			String userId, final String registerSource) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			return;
		}
		ResultReceiver localResultReceiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (resultCode == 1) {
					// The registration result travels in the Bundle under the RESULT key.
					DeviceRegisterResponse response = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
					if (callback != null){
						callback.onDeviceRegistered(response);
					}
					if (response != null) {
						// This order is needed because onDeviceRegistered has already stored id
						// and token, and the bind's success path reports those stored values.
						// registerSource is reused as the bind source.
						bindDevice(response.deviceId, response.deviceToken, registerSource);
					}
				} else {
					if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
						resultData.getInt("com.baidu.cloudenterprise.ERROR");
					}
					// A failure is passed on as null, so the callback keeps the old identity.
					if (callback != null){
						callback.onDeviceRegistered(null);
					}
				}
			}
		};
		ApiParams localParams = new ApiParams(BaseApplication.getContext(), localResultReceiver);
		DeviceApi.startRegister(localParams, deviceType, appId, extraTag, userId);
	}
}
