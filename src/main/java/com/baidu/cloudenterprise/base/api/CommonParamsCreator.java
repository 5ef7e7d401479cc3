/*
 * Supplies RequestCommonParams with the app key, a version string from the OS release, device
 * model, product name and channel, an encrypted channel value and a user agent; AppInitializer
 * registers it.
 */
package com.baidu.cloudenterprise.base.api;

import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;

public class CommonParamsCreator implements RequestCommonParams.RequestCommonParamsCreater {

    @Override
    public String getAppKey() {
        //appkey
        return "14";
    }

    @Override
    public String getAppVersion() {
        return "android_" + android.os.Build.VERSION.RELEASE + "_" + android.os.Build.MODEL + "_bd-" + AppInfo.productName + "_" + AppInfo.channel;
    }

    @Override
    public String getChannel() {
        return RequestCommonParams.getEncryptedParams();
    }

    @Override
    public String getUserAgent() {
        return buildCommonParams();
    }


    /**
     * Joins product name, app version, encoded model, a fixed platform token and the OS release
     * with semicolons.
     */
    private static String buildCommonParams() {
        return AppInfo.productName + ";" + AppInfo.appVersion + ";" +
                RequestCommonParams.getEncodedModel() + ";" +
                "android" + "-" + "android" + ";" + android.os.Build.VERSION.RELEASE;
    }

}
