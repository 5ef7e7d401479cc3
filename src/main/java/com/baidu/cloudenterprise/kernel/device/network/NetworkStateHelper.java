package com.baidu.cloudenterprise.kernel.device.network;

import android.content.Context;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Process-wide network state for transfers: the "waiting for network" mark shown on queued tasks,
 * the mobile-data check and the probe for networks that block traffic (a captive portal answering
 * in place of the real server).
 */
public class NetworkStateHelper {

    private static final int PROBE_TIMEOUT_MS = 10000;

    private static volatile boolean sWaitingForNetwork;

    /**
     * Re-reads the connection before transfers are queued, resumed or counted: without a network
     * transfers are marked as waiting for one, with a network the mark is cleared.
     */
    public static void checkNetworkState() {
        sWaitingForNetwork = !NetworkUtils.isNetworkAvailable(getContext());
    }

    public static boolean isWaitingForNetwork() {
        return sWaitingForNetwork;
    }

    public static void resetWaitingForNetwork() {
        sWaitingForNetwork = false;
    }

    /**
     * True when the connected network is a mobile (metered) one rather than Wi-Fi and Wi-Fi only
     * is on, so transfers may not use it.
     */
    public static boolean isMobileNetwork() {
        Context context = getContext();
        return NetworkUtils.isNetworkAvailable(context) && !NetworkUtils.isWifi(context)
                && WifiDownloadConfig.getDownloadAtWifi();
    }

    /**
     * Fetches the probe image at probeUrl without following redirects. The connection counts as
     * blocked when anything but the image comes back (a redirect or a login page); transfers are
     * then marked as waiting for network. A request that cannot be made at all is not taken as
     * blocked, since the connectivity checks report a missing network. Runs network I/O: call it
     * off the main thread.
     */
    public static boolean isConnectionBlocked(String probeUrl) {
        HttpURLConnection connection = null;
        boolean blocked;
        try {
            connection = (HttpURLConnection) new URL(probeUrl).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(PROBE_TIMEOUT_MS);
            connection.setReadTimeout(PROBE_TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            String contentType = connection.getContentType();
            blocked = code != HttpURLConnection.HTTP_OK || contentType == null
                    || !contentType.startsWith("image/");
        } catch (IOException e) {
            blocked = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (blocked) {
            sWaitingForNetwork = true;
        }
        return blocked;
    }

    private static Context getContext() {
        return BaseApplication.getContext();
    }
}
