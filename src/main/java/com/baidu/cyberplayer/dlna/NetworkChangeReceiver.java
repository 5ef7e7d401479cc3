/*
 * Keeps the DLNA service in step with Wi-Fi. When Wi-Fi is turned off, it disables DLNA and clears
 * NetworkState. On a Wi-Fi state or connectivity change, it formats the current IPv4 address and
 * compares address and SSID with what NetworkState holds. If either changed and the new address is
 * site-local, it stores the new pair and restarts DLNA by disabling then enabling it. NetworkState
 * is also read and written by DLNAProviderFactory and the detector thread.
 */
package com.baidu.cyberplayer.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.baidu.cyberplayer.utils.NetworkState;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private WifiInfo connectionInfo;
    private WifiManager wifiManager;
    private IDLNAServiceProvider serviceProvider = null;
    private final String logTag = NetworkChangeReceiver.class.getSimpleName();

    // Accepts only site-local IPv4 addresses
    private boolean isLocalAddress(InetAddress address) {
        if (!address.isLoopbackAddress() && !(address instanceof Inet6Address) && address.isSiteLocalAddress()) {
            return true;
        }
        return false;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The manager is looked up on every broadcast. The connection info read here is read again
        // before it is used below.
        this.wifiManager = (WifiManager) context.getSystemService("wifi");
        this.connectionInfo = this.wifiManager.getConnectionInfo();
        if (intent != null) {
            // Going through the factory also runs initNetworkInfo. On its very first call, that
            // method stores the current address in NetworkState, so this first broadcast may find
            // nothing changed and skip the restart.
            this.serviceProvider = DLNAProviderFactory.getProviderInstance(context);
            String action = intent.getAction();
            if (action != null) {
                // Each test checks that the constant contains the action string, so an exact
                // action name matches.
                if ("android.net.wifi.WIFI_STATE_CHANGED".contains(action)) {
                    if (!this.wifiManager.isWifiEnabled()) {
                        this.serviceProvider.disableDLNA(null);
                        // Clearing to empty strings makes the next site-local address after
                        // reconnecting compare as changed, which restarts DLNA.
                        NetworkState.setIp("");
                        NetworkState.setSsid("");
                        Log.e(this.logTag, "wifi is disabled and stop dlna service ");
                    }
                } else if ("android.net.wifi.STATE_CHANGE".contains(action) || "android.net.conn.CONNECTIVITY_CHANGE".contains(action)) {
                    if (this.wifiManager.isWifiEnabled()) {
                        this.connectionInfo = this.wifiManager.getConnectionInfo();
                        if (this.connectionInfo != null && this.connectionInfo.getSSID() != null) {
                            int ipAddress = this.connectionInfo.getIpAddress();
                            String ssid = this.connectionInfo.getSSID();
                            if (ipAddress != 0) {
                                String rssid = String.format("%d.%d.%d.%d", Integer.valueOf(ipAddress & 255), Integer.valueOf((ipAddress >> 8) & 255), Integer.valueOf((ipAddress >> 16) & 255), Integer.valueOf(255 & (ipAddress >> 24)));
                                String oldIp = NetworkState.getIp();
                                String oldRssid = NetworkState.getSsid();
                                // Restart DLNA only when the address or the network actually changed
                                if (!oldIp.equals(rssid) || !oldRssid.equals(ssid)) {
                                    try {
                                        // getByName parses a dotted numeric string without a DNS
                                        // lookup.
                                        InetAddress inetAddress = InetAddress.getByName(rssid);
                                        if (isLocalAddress(inetAddress)) {
                                            Log.e(this.logTag, intent.toString());
                                            Log.e(this.logTag, "network change to " + ssid + " with ip " + rssid);
                                            // The new pair is stored before the restart, so later
                                            // broadcasts for the same network compare equal and do
                                            // nothing. Disable runs before enable, giving a full
                                            // stop and then a start.
                                            NetworkState.setIp(rssid);
                                            NetworkState.setSsid(ssid);
                                            this.serviceProvider.disableDLNA(null);
                                            this.serviceProvider.enableDLNA(null);
                                        }
                                    } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
