/*
 * Deferred task that calls promptConnectionChange(true) on the shared FlowAlertDialogManager
 * instance when run.
 */
package com.baidu.cloudenterprise.personalcenter;

import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

/** 
 * 调用流量提醒管理器的Runnable
 */
class WifiOnlyAlertRunnable implements Runnable {

    final PersonalCenterFragment fragment;

    WifiOnlyAlertRunnable(PersonalCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FlowAlertDialogManager.getInstance().promptConnectionChange(true);
    }
}
