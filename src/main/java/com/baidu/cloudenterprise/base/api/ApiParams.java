/*
 * Carries the context, result receiver and account values that API jobs read once in their
 * constructors.
 */
package com.baidu.cloudenterprise.base.api;

import android.content.Context;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;

public class ApiParams {

    private Context appContext;

    public ResultReceiver receiver;

    /**
     * Always stores an application context, falling back to BaseApplication's when none is given,
     * so holding it does not pin an Activity. The three account values are read from
     * AccountManager now, not when a job runs.
     */
    public ApiParams(Context context, ResultReceiver receiver) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        } else {
            this.appContext = BaseApplication.getContext();
        }
        this.receiver = receiver;
        this.uid = AccountManager.getInstance().getStoken();
        this.bduss = AccountManager.getInstance().getUserName();
        this.stoken = AccountManager.getInstance().getCompanyId();
    }

    /**
     * Takes uid and bduss from the caller; stoken is not set here and stays null.
     */
    public ApiParams(Context context, ResultReceiver receiver, String uid, String bduss) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        } else {
            this.appContext = BaseApplication.getContext();
        }
        this.receiver = receiver;
        this.uid = uid;
        this.bduss = bduss;
    }

    public ApiParams(Context context) {
        this(context, null);
    }

    public String uid;
    public String bduss;
    public String stoken;

    public Context getContext() {
        return appContext;
    }

}
