/*
 * Sends an activation report for an action only when three things hold: the app's foreground state
 * matches the requested mode, a network is available, and the day stored under the action key in
 * ConfigStore2 is not today. ReportUserResultParser writes today's day under that same key after a
 * successful report. After one report succeeds, later triggers that day send nothing.
 */
package com.baidu.cloudenterprise.statistics.activation;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.utils.AppUtils;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.DateUtil;

/**
 * 前台/后台激活触发入口.
 */
public class ActivationTrigger {

    public static void activateFrontdesk() {
        activate("ANDROID_ACTIVE_FRONTDESK", false);
    }

    private static void activate(String action, boolean isBackground) {
        // Background mode inverts the check, so it fires only while the app is not in the
        // foreground; the one public entry uses foreground mode.
        boolean needActivate = isBackground ? !AppUtils.isAppInForeground()
                : AppUtils.isAppInForeground();
        if (!needActivate) {
            return;
        }
        boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(BaseApplication.getContext());
        if (!isNetworkConnected) {
            return;
        }
        String current_day = DateUtil.formatDate(System.currentTimeMillis());
        // A missing key or an older day both differ from current_day; calling equals on
        // current_day keeps a null stored value from throwing.
        String lastday = ConfigStore2.getInstance().getString(action);
        String info = "day::" + current_day + ":" + action + ":" + lastday;
        if (!current_day.equals(lastday)) {
            ActivationSender.send(new ApiParams(BaseApplication.getContext()), action);
        }
    }
}
