/*
 * Logs the user out of the app. logout flushes config and statistics, cancels notifications, stops
 * push, resets account data, then relaunches MainActivity with logout extras. resetAccountData
 * runs the account logout on the calling thread and the per-account storage cleanup on a new
 * thread. initBaseComponents re-runs base setup after a successful login.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.base.init.CloudBaseInitializer;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.push.PushHelper;
import com.baidu.cloudenterprise.statistics.StatisticsEngine;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;

/**
 * 注销账号帮助类
 */
public class AccountLogoutHelper {

    /**
     * 初始化基础组件
     */
    public static void initBaseComponents(Context context) {
        CloudBaseInitializer cloudBaseInitializer = new CloudBaseInitializer();
        cloudBaseInitializer.init(context);
    }

    // 重置账号信息，并在后台线程清理本地数据
    public void resetAccountData(final Context context) {
        // Read before logout2 runs, so the cleanup task receives the value as it was for the
        // signed-in account.
        String userName = AccountManager.getInstance().getUserName();
        // A failing logout2 is swallowed, so the local cleanup thread still starts.
        try{
            AccountManager.getInstance().logout2(context);
        }catch (Exception e){
            String message = "resetAccountInfo error:" + e.toString();
        }
        Thread t = new Thread(new AccountDataResetTask(this,userName,context));
        t.start();
    }

    /**
     * 注销
     */
    public void logout(Context context,boolean gotoLogin){
        // A null context turns the whole logout into a no-op.
        if(context != null){
            ConfigStore2.getInstance().commit();
            NotificationHelper.cancelAllNotifications(context);
            StatisticsReporter.getInstance().record("enterprise_logout");
            StatisticsEngine.getInstance().flushAll();
            PushHelper.stopPush(context);
            resetAccountData(context);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("extra_logout", true);
            intent.putExtra("extra_goto_login", gotoLogin);
            // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP removes
            // activities stacked above an existing MainActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

    }

}
