package com.baidu.cloudenterprise.kernel.device.monitor.battery;

/**
 * Receives the battery level from BatteryMonitor, 1 (lowest quarter) to 4 (highest).
 */
public interface PowerChangedListener {

    void onPowerLevelChanged(int level);
}
