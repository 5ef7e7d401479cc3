/*
 * Keeps the Wi-Fi-only download preference in ConfigStore2 under one key.
 */
package com.baidu.cloudenterprise.base.utils;

import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

public class WifiDownloadConfig {

    public static boolean getDownloadAtWifi() {
        // Defaults to false when the key was never stored.
        return ConfigStore2.getInstance().getBoolean("download_at_wifi", false);
    }
    
    /**
     * Writes and commits in one call; getDownloadAtWifi reads the same key.
     */
    public static void setDownloadAtWifi(boolean isWifiDownload) {
        ConfigStore2.getInstance().putBoolean("download_at_wifi", isWifiDownload);
        ConfigStore2.getInstance().commit();
    }
}
