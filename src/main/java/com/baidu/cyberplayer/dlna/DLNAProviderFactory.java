/*
 * Static entry points that return shared DLNA objects: getProviderInstance returns
 * DLNAServiceImpl.getInstance(context) and getServerInstance returns DlnaController.getInstance().
 * Both first call initNetworkInfo. On the first non-null context, that method records the current
 * Wi-Fi IPv4 address and SSID in NetworkState.
 */
package com.baidu.cyberplayer.dlna;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.baidu.cyberplayer.utils.NetworkState;

public class DLNAProviderFactory {
    /**
     * Becomes non-null on the first call that has a context and then acts as a run-once guard, so
     * later calls never refresh NetworkState.
     */
    private static Context appContext = null;

    public static IDLNAServiceProvider getProviderInstance(Context context) {
        initNetworkInfo(context);
        DLNAServiceImpl uniqueInstance = DLNAServiceImpl.getInstance(context);
        return uniqueInstance;
    }

    private static void initNetworkInfo(Context context) {
        if (appContext == null && context != null) {
            appContext = context;
            WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
            if (wifiManager.isWifiEnabled()) {
                try {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null && connectionInfo.getSSID() != null) {
                        int ipAddress = connectionInfo.getIpAddress();
                        String ssid = connectionInfo.getSSID();
                        // Zero means no address has been assigned, so nothing is stored and
                        // NetworkState keeps its previous values.
                        if (ipAddress != 0) {
                            // WifiInfo keeps the IPv4 address with the first octet in the lowest byte
                            String ip = String.format("%d.%d.%d.%d", Integer.valueOf(ipAddress & 255), Integer.valueOf((ipAddress >> 8) & 255), Integer.valueOf((ipAddress >> 16) & 255), Integer.valueOf(255 & (ipAddress >> 24)));
                            NetworkState.setIp(ip);
                            NetworkState.setSsid(ssid);
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading WifiInfo is only printed. NetworkState is left
                    // unchanged and the caller still gets its instance.
                    e.printStackTrace();
                }
            }
        }
    }

    public static DLNAServer getServerInstance(Context context) {
        initNetworkInfo(context);
        return DlnaController.getInstance();
    }
}
