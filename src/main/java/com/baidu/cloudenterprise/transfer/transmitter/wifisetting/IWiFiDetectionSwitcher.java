/*
 * Declares one query, isEnabled, which implementations answer from a fixed value or a stored
 * setting.
 */
package com.baidu.cloudenterprise.transfer.transmitter.wifisetting;

public interface IWiFiDetectionSwitcher {
    boolean isEnabled();
}
