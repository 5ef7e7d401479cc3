/*
 * Static helpers that drive the push service for the two receivers in this package. They start
 * push with a login type chosen from the account state, send the BIND and MESSAGE broadcasts
 * restricted to this app's package, and list, set and delete tags where the only tag kept is the
 * app version. retryCount is the one piece of shared state; CloudPushMessageReceiver increments it
 * on bind failures and the helpers reset it.
 */
package com.baidu.cloudenterprise.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.AccountManager.AuthType;
import com.baidu.cloudenterprise.base.utils.AppUtils;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.debug.LogConfig;

import java.util.ArrayList;
import java.util.List;

public class PushHelper {

    /**
     * Package-private and static so CloudPushMessageReceiver can increment it in place; reset on
     * successful bind or unbind, on restartPush, and after the third retry.
     */
    static int retryCount = 0;

    /**
     * 发送绑定结果的广播
     * 
     * @param context
     * @param uid
     * @param channelId
     */
    public static void sendBindBroadcast(Context context, String uid, String channelId) {
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent().setAction("com.baidu.cloudenterprise.push.action.BIND").setPackage(context.getPackageName()).putExtra("push_bind_uid", uid)
                .putExtra("push_channel_id", channelId));
    }

    static void sendMessageBroadcast(Context context, String message, String customMessage) {
        context.sendBroadcast(new Intent().setAction("com.baidu.cloudenterprise.push.action.MESSAGE").setPackage(context.getPackageName()).putExtra("push_message", message)
                .putExtra("push_custom_message", customMessage));
    }

    /**
     * 重启PUSH
     * 
     * @param context
     * @param userName 绑定的用户名，如果为空则绑定匿名
     */
    public static void restartPush(Context context, String userName) {
        // Resets before starting so an explicit restart is not cut short by failures counted
        // earlier.
        resetRetryCount();
        startPushWork(context, userName);
    }

    public static void stopPush(Context context) {
        PushManager.stopWork(context);
    }

    /**
     * 启动推送服务（登录或者重试的时候)
     * 
     * @param context 上下文
     * @param userName 绑定的用户名，如果为空则绑定匿名
     */
    static void startPushWork(Context context, String userName) {
        // 设置是否是缺省DeBug模式
        PushSettings.enableDebugMode(context, LogConfig.isEnabled());

        // Three cases: BDUSS auth binds the user with AppInfo.bdussLoginType, other auth binds the
        // user with type 1, and an empty name binds with type 0 and the push API key.
        if (!TextUtils.isEmpty(userName)) {
            if (AuthType.BDUSS == AccountManager.authType) {
                PushManager.startWork(context, AppInfo.bdussLoginType, userName);
            } else {
                PushManager.startWork(context, 1, userName);
            }
        } else {
            PushManager.startWork(context, 0,
                    AppInfo.pushApiKey);

        }
    }

    /**
     * The single tag is the app version, the same value getPushTag returns, so onListTags finds it
     * on the next listing.
     */
    static void setPushTag(Context context) {
        ArrayList<String> tags = new ArrayList<String>(1);
        tags.add(AppUtils.getAppVersion(context));
        PushManager.setTags(context, tags);
    }

    static String getPushTag(Context context) {
        return AppUtils.getAppVersion(context);
    }

    static void listPushTags(Context context) {
        PushManager.listTags(context);
    }

    static void deletePushTags(Context context, List<String> tags) {

        PushManager.delTags(context, tags);
    }

    static void resetRetryCount() {
        retryCount = 0;
    }
}
