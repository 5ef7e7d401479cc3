/*
 * Reports whether the device has an available active network and signals the UI through
 * MessageDispatcher when it does not. A stored one-shot switch controls which signal is sent. The
 * first failure seen from an Activity context sends code 101 with the Activity and turns the
 * switch off. Later failures, and failures from non-Activity contexts, send code 100.
 */
package com.baidu.cloudenterprise.base.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;

public class NetworkChecker {
    private Context context = null;
    private ConnectivityManager connectivityManager;
    /**
     * Key of the persisted switch. It reads as true when unset, and this class only ever writes
     * false to it.
     */
    public static String TIPS_SWITCHER_KEY = "network_exception_tips_switcher";

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public Boolean checkNetworkAndNotify() {
        int status = getNetworkStatus();
        if (status == 0) {
            return true;
        } else {
            if (ConfigStore.getInstance().getBoolean(TIPS_SWITCHER_KEY, true) && context!= null && context instanceof Activity) {
                // The switch is committed before dispatching, so code 101 goes out at most once
                // while the stored value stays false.
                ConfigStore.getInstance().putBoolean(TIPS_SWITCHER_KEY, false);
                ConfigStore.getInstance().commit();
                MessageDispatcher.sendMessageWithContext(101, 0, 0, context);
            } else {
                MessageDispatcher.sendMessage(100, 0, 0);
            }
            return false;
        }

    }

    public Boolean isNetworkAvailable(){
        if(getNetworkStatus() == 0) {
            return true;
        }
        return false;
    }


    // Returns 0 when an active network is available, 3 otherwise.
    private int getNetworkStatus() {
        int status;
        // The system service is fetched again on each call, and context must be non-null at this
        // point.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connectivityManager == null ) {
            status = 3;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                status = 0;
            } else {
                status = 3;
            }
        }
        return status;
    }
}
