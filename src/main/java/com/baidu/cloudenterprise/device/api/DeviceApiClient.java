/*
 * Builds and sends the device HTTP calls: each method appends a method query to the pan server
 * URL, fills QueryParams, issues a GET built by the base class and lets a dedicated parser turn
 * the body into a result. register and bind return the parsed model, which their parsers only hand
 * back when the error code is zero; reportPush returns a Boolean. The session values given to the
 * constructor are held by BaseApiRequest, and the inherited accessToken, when present, is added to
 * bind and report as an MD5 digest.
 */
package com.baidu.cloudenterprise.device.api;

import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.device.api.model.DeviceBindResponse;
import com.baidu.cloudenterprise.device.api.model.DeviceRegisterResponse;
import com.baidu.cloudenterprise.device.api.parser.DeviceBindParser;
import com.baidu.cloudenterprise.device.api.parser.DeviceRegisterParser;
import com.baidu.cloudenterprise.device.api.parser.ReportPushParser;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.encode.Md5Util;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class DeviceApiClient extends BaseApiRequest {

	/**
	 * Protected, so the task classes in this package create one per job from their own bduss, uid
	 * and stoken.
	 */
	protected DeviceApiClient(String bduss, String uid, String stoken) {
        super(bduss, uid, stoken);
    }
	
	public DeviceRegisterResponse register(final int type, final String deviceType,
			final String deviceAddr, final String registerCode)
			throws RemoteException, IOException, KeyManagementException, UnrecoverableKeyException,
			NoSuchAlgorithmException, KeyStoreException, JSONException {
		
		String url = ServerUrls.getPanUrl() + "device?method=register";
		
        QueryParams params = new QueryParams();
        
        // type is always sent; the switch below adds only the fields that type needs, e.g. type 3
        // sends device_addr and register_code but no device_type, and an unknown type such as 7
        // sends type alone.
        params.addParam("type", String.valueOf(type));
        // which parameters are sent depends on the registration type
        switch (type) {
            case 0:
                params.addParam("device_type", deviceType);
                // String.valueOf turns a null address into the text "null", while device_type is
                // passed as given.
                params.addParam("device_addr", String.valueOf(deviceAddr));
                break;
            case 1:
                params.addParam("register_code", String.valueOf(registerCode));
                break;
            case 2:
                params.addParam("register_code", String.valueOf(registerCode));
                break;
            case 3:
                params.addParam("device_addr", String.valueOf(deviceAddr));
                params.addParam("register_code", String.valueOf(registerCode));
                break;
            case 4:
                params.addParam("device_type", deviceType);
                params.addParam("device_addr", String.valueOf(deviceAddr));
                break;
            default:
                break;
        }

        // Server errors surface as a RemoteException thrown by DeviceRegisterParser, and Gson
        // problems as JSONException or IOException.
        DeviceRegisterResponse rsp = new HttpRequester<DeviceRegisterResponse>().execute(buildGetRequest(url, params), new DeviceRegisterParser());
        return rsp;
    }

    public DeviceBindResponse bind(final String deviceId,
    		final String deviceToken, final String description)
    		throws RemoteException, IOException, KeyManagementException, UnrecoverableKeyException,
    		NoSuchAlgorithmException, KeyStoreException, JSONException {
    	
        String url = ServerUrls.getPanUrl() + "device?method=bind";
        
        QueryParams params = new QueryParams();
        // appid comes from AppInfo, not from the caller.
        params.addParam("appid", AppInfo.appId);
        params.addParam("device_id", deviceId);
        params.addParam("device_token", deviceToken);
        params.addParam("save_token", "1"); // save device token
        // bdstoken is sent only when the inherited accessToken is non-empty, as its MD5 hex digest
        // rather than the raw value.
        if (!TextUtils.isEmpty(accessToken)) {
            params.addParam("bdstoken", Md5Util.md5Hex(accessToken, false));
        }

        if (!TextUtils.isEmpty(description)) {
            params.addParam("desc", description);
        }

        DeviceBindResponse rsp = new HttpRequester<DeviceBindResponse>().execute(buildGetRequest(url, params), new DeviceBindParser());
        return rsp;
    }

    // 上报push设备信息
    public Boolean reportPush(String deviceId, String dssToken,
    		String channelid, String bindUid)
    		throws RemoteException, IOException, KeyManagementException, UnrecoverableKeyException,
    		NoSuchAlgorithmException, KeyStoreException, JSONException {

        Boolean success;
        String url = ServerUrls.getPanUrl() + "channel?method=report";
        
        // Any empty argument short-circuits to false with no request made, so callers see the same
        // result as a server-side failure.
        if (TextUtils.isEmpty(channelid) || TextUtils.isEmpty(bindUid)
        		|| TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(dssToken)) {
            String logContent = "reportPush channelid=" + channelid + " bindUid= "
            		+ bindUid + " deviceId= " + deviceId + " dssToken=" + dssToken;
            success = false;
        } else {

            QueryParams params = new QueryParams();
            params.addParam("appid", AppInfo.appId);
            params.addParam("bind_uid", bindUid);
            params.addParam("device_version", AppInfo.appVersion);
            params.addParam("channel_id", channelid);
            params.addParam("device_id", deviceId);
            params.addParam("device_token", dssToken);

            if (!TextUtils.isEmpty(accessToken)) {
                params.addParam("bdstoken", Md5Util.md5Hex(accessToken, false));
            }

            // ReportPushParser yields false for a non-zero error code, so a server-side error
            // becomes false here rather than a RemoteException from the parser.
            success = new HttpRequester<Boolean>().execute(buildGetRequest(url, params), new ReportPushParser());
        }
        return success;
    }
}
