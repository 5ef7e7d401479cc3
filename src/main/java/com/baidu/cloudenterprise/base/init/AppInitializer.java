/*
 * One-time application setup: sets the download folder, runs CloudBaseInitializer, stores the
 * device id, account credentials, app ids and channel, and registers CommonParamsCreator for
 * request parameters. The initialized flag makes repeat calls return early.
 */
package com.baidu.cloudenterprise.base.init;

import android.app.Application;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.CommonParamsCreator;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.device.display.DeviceIdUtil;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.localfile.DownloadPaths;
import com.baidu.mobstat.StatService;

public final class AppInitializer {

    private static boolean initialized = false;

    private static String appKey = "cloudforbusiness";
    private static String appType = "1";
    private static String appSecret = "APP_SECRET_PLACEHOLDER";

    public static void init(Application context) {
        // Any Application that is not a BaseApplication is rejected with IllegalAccessError.
        if (!(context instanceof BaseApplication))
            throw new IllegalAccessError("除Application中的onCreate方法中调用以外均不合法");
        if (initialized)
            return;

        DownloadPaths.setDownloadPath("BaiduCloudEnterprise");

        new CloudBaseInitializer().init(context);

        // Setting preferIPv6Addresses to false makes Java list IPv4 addresses first when a host
        // has both.
        System.setProperty("java.net.preferIPv6Addresses", "false");

        AppInfo.extraTag = DeviceIdUtil.getDeviceId(context);

        AccountManager.setApiCredentials(appKey, appType, appSecret);

        AppInfo.appId = "APP_ID_PLACEHOLDER";
        AppInfo.reservedE = "SECOND_APP_ID_PLACEHOLDER";
        AppInfo.pushApiKey = "API_KEY_PLACEHOLDER";

        AppInfo.init(context, "channel", "1523a");

        String CHANNEL_NUM = "CHANNEL_NUM = " + AppInfo.channel;
        StatService.setAppChannel(AppInfo.channel);
        RequestCommonParams.setCreater(new CommonParamsCreator());
        // Set only at the end, so an exception midway leaves the flag false and a later call runs
        // every step again.
        initialized = true;
    }

}
