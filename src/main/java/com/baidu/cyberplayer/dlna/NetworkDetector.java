/*
 * Service that owns the polling detector thread. onCreate obtains the DLNA provider, sets running
 * and starts the thread. onDestroy clears running, so the thread leaves its loop after its current
 * pass. onBind returns null, so binding gives no interface and the thread runs once the service is
 * created.
 */
package com.baidu.cyberplayer.dlna;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.net.Inet6Address;
import java.net.InetAddress;

public class NetworkDetector extends Service {
    /**
     * Package-private so the detector thread can read and replace these fields on each pass.
     */
    WifiInfo connectionInfo;
    WifiManager wifiManager;
    IDLNAServiceProvider serviceProvider = null;
    boolean running = false;
    private Thread detectorThread = null;
    private final int interval = 10000;
    final String logTag = NetworkDetector.class.getSimpleName();

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // The provider is fetched before the thread starts because the thread calls it without a
        // null check.
        this.serviceProvider = DLNAProviderFactory.getProviderInstance(this);
        this.running = true;
        NetworkDetector$DetectorThread detectorThread = new NetworkDetector$DetectorThread(this);
        this.detectorThread = detectorThread;
        detectorThread.start();
    }

    @Override // android.app.Service
    public void onDestroy() {
        this.running = false;
        super.onDestroy();
    }

    // Accepts only site-local IPv4 addresses
    final boolean isLocalAddress(InetAddress address) {
        if (!address.isLoopbackAddress() && !(address instanceof Inet6Address) && address.isSiteLocalAddress()) {
            return true;
        }
        return false;
    }
}
