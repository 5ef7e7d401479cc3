/*
 * Static checks that run before API jobs, plus access to the application's SchedulerManager.
 */
package com.baidu.cloudenterprise.base.api;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.SchedulerManager;
import com.baidu.cloudenterprise.base.network.NetworkChecker;

public class ApiUtils {
    private static NetworkChecker networkManager;

    /**
     * Evaluated left to right: the network check runs only when there is a context, and it reports
     * to the receiver before the credential checks, so an empty bduss or uid fails without any
     * message.
     */
    protected static boolean isValidParams(ApiParams params) {
        return params.getContext() != null
                && checkNetwork(params.getContext(), params.receiver)
                && !TextUtils.isEmpty(params.bduss) && !TextUtils.isEmpty(params.uid);
    }

    protected static boolean checkNetwork(Context ctx, ResultReceiver receiver) {
        // The checker is built from the first context seen and reused for all later calls.
        if (networkManager == null) {
            networkManager = new NetworkChecker(ctx);
        }
        if (networkManager.isNetworkAvailable()) {
            return true;
        } else {
            ResultUtils.sendNetworkError(receiver);
            return false;
        }
    }

    protected static SchedulerManager getScheduler(Context ctx) {
        return ((BaseApplication) ctx.getApplicationContext()).getSchedulerManager();
    }
}
