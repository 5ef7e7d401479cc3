/*
 * Static entry points that turn a device register, bind or push-report request into a job and hand
 * it to the scheduler for the caller's context. Each method returns nothing; the job itself calls
 * DeviceApiClient and sends the outcome to its receiver.
 */
package com.baidu.cloudenterprise.device.api;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;

public class DeviceApi extends ApiUtils {
	
	public static void startRegister(ApiParams params, final int type, final String deviceType,
            final String deviceAddr, final String registerCode) {
		
        // Invalid params make the call a silent no-op: no job is created and no result is ever
        // sent.
        if (!isValidParams(params)) {
            return;
        }
        
        DeviceRegisterTask task = new DeviceRegisterTask(params, type, deviceType, deviceAddr, registerCode);
        getScheduler(params.getContext()).submit(task);
    }
	
    public static void startBind(ApiParams params, final String deviceId,
    		final String deviceToken, final String description) {
    	
        if (!isValidParams(params)) {
            return;
        }
        
        DeviceBindTask task = new DeviceBindTask(params, deviceId, deviceToken, description);
        getScheduler(params.getContext()).submit(task);
    }
    
    // 上报push设备信息
    public static void startReport(ApiParams params,
    		String deviceId, String dssToken, String channelid, String bindUid) {
    	
        if (!isValidParams(params)) {
            return;
        }

        DeviceReportTask task = new DeviceReportTask(params, deviceId, dssToken, channelid, bindUid);
        getScheduler(params.getContext()).submit(task);
    }
}
