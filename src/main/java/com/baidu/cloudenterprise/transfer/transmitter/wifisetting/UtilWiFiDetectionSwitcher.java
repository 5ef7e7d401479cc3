/*
 * Implements the switcher by returning the current download-at-Wi-Fi setting from
 * WifiDownloadConfig, read again on every call.
 */
package com.baidu.cloudenterprise.transfer.transmitter.wifisetting;

import com.baidu.cloudenterprise.base.utils.WifiDownloadConfig;

public class UtilWiFiDetectionSwitcher implements IWiFiDetectionSwitcher {
    @Override
    public boolean isEnabled() {
        return WifiDownloadConfig.getDownloadAtWifi();
    }
}
