/*
 * Dispatches account broadcasts to subclasses. A login action calls onAccountChanged with the
 * receiving context, and a logout action calls onAccountLogout. A null intent or any other action
 * is ignored.
 */
package com.baidu.cloudenterprise.account.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 账户切换类的广播抽象类，同时注册了
 * 登录、 登出
 * 感兴趣子类去实现
 */
public abstract class AbstractAccountChangeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String message = "action " + action + " " + this;
            // The constant sits on the left of equals, so a null action matches neither branch and
            // nothing is called.
            if ("com.baidu.cloudenterprise.ACTION_LOGIN".equals(action)) {
                onAccountChanged(context);
            } else if ("com.baidu.cloudenterprise.ACTION_LOGOUT".equals(action)) {
                onAccountLogout();
            }
        }
    }


    /**
     * ACTION_LOGIN
     */
    protected abstract void onAccountChanged(Context context);

    /**
     * ACTION_LOGOUT
     */
    protected abstract void onAccountLogout();

}
