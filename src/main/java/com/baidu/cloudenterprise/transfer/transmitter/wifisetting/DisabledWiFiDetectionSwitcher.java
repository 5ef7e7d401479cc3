/*
 * Implements the switcher so that detection is always reported as disabled.
 */
package com.baidu.cloudenterprise.transfer.transmitter.wifisetting;

public class DisabledWiFiDetectionSwitcher implements IWiFiDetectionSwitcher {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
