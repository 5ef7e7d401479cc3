package com.baidu.cloudenterprise.kernel.device.monitor.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.baidu.cloudenterprise.BaseApplication;

/**
 * The battery state transfers check before they start: a battery below 15% that is not charging
 * counts as low.
 */
public class BatteryMonitor {

    private static final int LOW_POWER_PERCENT = 15;

    /**
     * True when the battery is low and not charging; false when its state is unknown.
     */
    public static boolean isLowPower() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return false;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level >= 0 && scale > 0 && level * 100 < LOW_POWER_PERCENT * scale;
    }
}
