package com.baidu.cloudenterprise.kernel.device.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Reads the device's current network: whether one is connected, whether it is Wi-Fi, and its
 * type as sent in the "network_type" request parameter ("wifi", "2g", "3g", "4g", "5g", or
 * "mobile" for other cellular types; "" with no connection).
 */
public class NetworkUtils {

    /**
     * The remembered network type, or null to read it from the system.
     */
    private static volatile String sNetworkType;

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The current network type for request parameters: the remembered one while there is one,
     * otherwise read from the system.
     */
    public static String getNetworkType(Context context) {
        String type = sNetworkType;
        if (type != null) {
            return type;
        }
        return readNetworkType(context);
    }

    /**
     * Remembers type as the current network type.
     */
    public static void setNetworkType(String type) {
        sNetworkType = type;
    }

    /**
     * Called by the network monitor on every connectivity change: on Wi-Fi the type is "wifi",
     * otherwise the remembered type is dropped so the next request reads the new one.
     */
    public static void updateWifiNetworkFlag(boolean isWifiNetwork) {
        sNetworkType = isWifiNetwork ? "wifi" : null;
    }

    /**
     * Signal strength of the connected Wi-Fi in dBm, or -1 when not on Wi-Fi.
     */
    public static int getWifiRssi(Context context) {
        if (!isWifi(context)) {
            return -1;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return -1;
        }
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? -1 : info.getRssi();
    }

    private static String readNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
