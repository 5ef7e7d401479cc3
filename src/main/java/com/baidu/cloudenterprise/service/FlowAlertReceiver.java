/*
 * Handles taps on the two flow alert notification buttons. Either tap first cancels the
 * notification; the left button restarts all transfer schedulers, while the right button resets
 * them as if logged out, switches downloads to Wi-Fi only and tells the flow alert dialog manager
 * so the UI matches.
 */
package com.baidu.cloudenterprise.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.wifionly.FlowAlertDialogManager;

// 更新下载流量告警对话框按钮逻辑
class FlowAlertReceiver extends BroadcastReceiver {
    final CloudService service;

    FlowAlertReceiver(CloudService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 关闭notification
        NotificationHelper.cancelFlowAlert(context);
        // Any other action still cancels the notification but changes nothing else.
        if ("com.baidu.cloudenterprise.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_LEFT".equals(intent.getAction())) {
            // 点击左按钮，下载继续
            service.scheduler.restartAll();
        } else if ("com.baidu.cloudenterprise.NOTIFICATION_BUTTON_CLICK_ACTION_FLOW_ALERT_RIGHT".equals(intent.getAction())) {
            // 点击右按钮，取消下载
            service.scheduler.onLoginStateChanged(false);
            // 设置为仅wifi下载
            WifiDownloadConfig.setDownloadAtWifi(true);
            // 同步UI
            FlowAlertDialogManager flowAlertManager = FlowAlertDialogManager.getInstance();
            // Passing true reports the new Wi-Fi-only state to the dialog manager.
            flowAlertManager.notifyStateChanged(true);
        }
    }
}
