/*
 * Receives broadcasts and triggers an immediate statistics flush through
 * StatisticsAlarmScheduler.flushNow. It acts only on the upload_statistics action, matched without
 * regard to case. It also requires that the broadcast carries no account extra, or one equal to
 * the current account's user name.
 */
package com.baidu.cloudenterprise.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.account.AccountManager;

public class StatisticsSendReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        
        String action = intent.getAction();

        String curBduss = AccountManager.getInstance().getUserName();
        
        String broadcastBduss = null;
        // If reading the extra throws, the broadcast is treated as having no account and is still
        // handled.
        try {
            broadcastBduss = intent.getStringExtra("com.baidu.cloudenterprise.bduss");
        } catch(Exception e) {
            broadcastBduss = null;
        }
        
        // A missing extra matches any current account; a non-null extra must equal the current
        // user name exactly.
        if (broadcastBduss == null || broadcastBduss.equals(curBduss)) {
            if ("com.baidu.cloudenterprise.action.upload_statistics".equalsIgnoreCase(action)) {
                StatisticsAlarmScheduler.flushNow();
            }
        }
    }
    
}
