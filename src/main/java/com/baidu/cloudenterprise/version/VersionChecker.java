/*
 * Detects an app version change by comparing the version string stored under "apk_version_2" with
 * the running app's version. When they differ, the video player plugin's install step runs and the
 * current version is saved, so the step runs once per change.
 */
package com.baidu.cloudenterprise.version;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.utils.AppUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.preview.video.plugin.HandlerVideoPlayerPluginInstall;

public class VersionChecker {

    public static void upgradeIfVersionChanged(HandlerVideoPlayerPluginInstall plugin)
    {
        if (isVersionChanged()) {
            plugin.onInstall();

            // The version is saved only after onInstall returns, so a failure there leaves the
            // change pending for the next check.
            ConfigStore.getInstance().putString("apk_version_2", AppUtils.getAppVersion(BaseApplication.getInstance()));
            ConfigStore.getInstance().commit();
        }
    }

    /**
     * 判断本次是否为通过版本升级后的启动
     */
    public static boolean isVersionChanged() {
        return !ConfigStore.getInstance().getString("apk_version_2").equals(AppUtils.getAppVersion(BaseApplication.getInstance()));
    }

    /**
     * True only when a version was stored by an earlier run and differs from the running version.
     */
    public static boolean hasPreviousVersion() {
        // An empty stored value means no earlier run saved a version, e.g. a first install, so the
        // result is false there even though isVersionChanged would be true.
        return !TextUtils.isEmpty(ConfigStore.getInstance().getString("apk_version_2"))
                && !ConfigStore.getInstance().getString("apk_version_2").equals(AppUtils.getAppVersion(BaseApplication.getInstance()));
    }



}
