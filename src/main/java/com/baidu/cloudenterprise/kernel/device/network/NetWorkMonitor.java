package com.baidu.cloudenterprise.kernel.device.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches connectivity broadcasts from construction until {@link #unregister(Context)} and tells
 * its listener about each change (not about the state at registration).
 */
public class NetWorkMonitor {

    /**
     * Receives the network state after each connectivity change.
     */
    public interface NetWorkChangeListener {

        void onNetworkChanged(boolean isNetworkAvailable, boolean isWifiNetwork);
    }

    private final NetWorkChangeListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast() || mListener == null) {
                return;
            }
            mListener.onNetworkChanged(NetworkUtils.isNetworkAvailable(context), NetworkUtils.isWifi(context));
        }
    };

    public NetWorkMonitor(NetWorkChangeListener listener, Context context) {
        mListener = listener;
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(mReceiver);
    }
}
