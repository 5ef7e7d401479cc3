/*
 * Runs the same Wi-Fi check as NetworkChangeReceiver, but on a timer instead of on broadcasts.
 * Each pass reads and writes the owning NetworkDetector's package-private fields and the shared
 * NetworkState. Because of that, the timer and the broadcasts agree on the last seen address and
 * SSID.
 */
package com.baidu.cyberplayer.dlna;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.baidu.cyberplayer.utils.NetworkState;

import java.net.InetAddress;
import java.net.UnknownHostException;

// Polls the Wi-Fi state and restarts DLNA when the network changes
class NetworkDetector$DetectorThread extends Thread {
    /**
     * The owning service. Its running flag ends the loop, and its serviceProvider must be set by
     * onCreate before the thread starts.
     */
    final NetworkDetector detector;

    NetworkDetector$DetectorThread(NetworkDetector detector) {
        this.detector = detector;
        setName(NetworkDetector$DetectorThread.class.getSimpleName());
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        NetworkDetector networkDetector = this.detector;
        // running is checked again only after a full pass, so clearing it stops the thread within
        // one 10 s sleep plus one check.
        while (networkDetector.running) {
            try {
                // Because the thread sleeps first, the first check happens 10 s after start. While
                // Wi-Fi stays off, every pass calls disableDLNA again and clears NetworkState.
                Thread.sleep(10000L);
                this.detector.wifiManager = (WifiManager) this.detector.getSystemService("wifi");
                if (!this.detector.wifiManager.isWifiEnabled()) {
                    this.detector.serviceProvider.disableDLNA(null);
                    NetworkState.setIp("");
                    NetworkState.setSsid("");
                    Log.e(this.detector.logTag, "wifi is disabled and stop dlna service ");
                } else {
                    this.detector.connectionInfo = this.detector.wifiManager.getConnectionInfo();
                    if (this.detector.connectionInfo != null && this.detector.connectionInfo.getSSID() != null) {
                        int ip = this.detector.connectionInfo.getIpAddress();
                        String rssid = this.detector.connectionInfo.getSSID();
                        if (ip != 0) {
                            String rip = String.format("%d.%d.%d.%d", Integer.valueOf(ip & 255), Integer.valueOf((ip >> 8) & 255), Integer.valueOf((ip >> 16) & 255), Integer.valueOf((ip >> 24) & 255));
                            String oldIp = NetworkState.getIp();
                            String oldSsid = NetworkState.getSsid();
                            if (!oldIp.equals(rip) || !oldSsid.equals(rssid)) {
                                try {
                                    InetAddress inetAddress = InetAddress.getByName(rip);
                                    if (this.detector.isLocalAddress(inetAddress)) {
                                        NetworkState.setIp(rip);
                                        NetworkState.setSsid(rssid);
                                        Log.e(this.detector.logTag, "network change to " + rssid + " with ip " + rip);
                                        this.detector.serviceProvider.disableDLNA(null);
                                        this.detector.serviceProvider.enableDLNA(null);
                                    }
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop continues, so interrupting the thread
                // does not stop it; only clearing running does.
                e.printStackTrace();
            }
        }
    }
}
