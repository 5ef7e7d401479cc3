/*
 * Stores the result of each device step. A registration result saves the device id and token to
 * ConfigStore, and a successful bind sets the bind flag in ConfigStore2 before asking the helper
 * to report.
 */
package com.baidu.cloudenterprise.device;

import com.baidu.cloudenterprise.device.api.model.DeviceRegisterResponse;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

class BindDeviceCallback implements BindDeviceHelper.DeviceRegisterBindCallback {

	final BindDeviceHelper helper;

	BindDeviceCallback(BindDeviceHelper bindDeviceHelper) {
		helper = bindDeviceHelper;
	}

	@Override
	public void onDeviceRegistered(DeviceRegisterResponse response) {
		// A null response means registration failed, so the stored identity is left untouched.
		if (response != null) {
			ConfigStore.getInstance().putString("dss_device_id", response.deviceId);
			ConfigStore.getInstance().putString("dss_device_token", response.deviceToken);
			ConfigStore.getInstance().commit();
		}
	}

	@Override
	public void onBindFinished(boolean success) {
		if (success) {
			ConfigStore2.getInstance().putBoolean("dss_device_bind", true);
			ConfigStore2.getInstance().commit();
			helper.rebindStoredDevice();
		}
	}
}
