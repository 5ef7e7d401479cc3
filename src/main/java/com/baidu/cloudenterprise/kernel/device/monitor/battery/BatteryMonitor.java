/*
 * Keeps one receiver for battery changes on the application context, created by the first
 * registerListener call and released once unregisterListener empties the listener list. Each
 * broadcast goes through levelOf to a quarter, and update calls the listeners only when that
 * quarter changes. getPowerLevel reads the last sticky broadcast when no receiver is active, and
 * isLowPower reads a fresh broadcast each time, apart from the listeners.
 */
package com.baidu.cloudenterprise.kernel.device.monitor.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.baidu.cloudenterprise.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the battery broadcasts while any listener is registered and reports the level in
 * quarters: 1 up to 25 %, 2 up to 50 %, 3 up to 75 %, 4 above.
 */
public class BatteryMonitor {

    /**
     * Guarded by the class lock; registerListener skips null and duplicate entries.
     */
    private static final List<PowerChangedListener> listeners = new ArrayList<PowerChangedListener>();
    /**
     * Starts at the top quarter until a broadcast with usable level and scale extras arrives.
     */
    private static int powerLevel = 4;
    private static BroadcastReceiver receiver;

    public static synchronized void registerListener(PowerChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    update(intent);
                }
            };
            // Registering returns the last sticky battery broadcast, so the level is known at
            // once. When that broadcast later reaches onReceive, it finds the same quarter and
            // notifies no one.
            Intent sticky = BaseApplication.getInstance().registerReceiver(receiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                powerLevel = levelOf(sticky);
            }
        }
    }

    public static synchronized void unregisterListener(PowerChangedListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            BaseApplication.getInstance().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The last level reported, or read from the battery's last broadcast when nothing listens.
     */
    public static synchronized int getPowerLevel() {
        if (receiver == null) {
            // A null receiver only fetches the sticky broadcast and subscribes to nothing.
            Intent sticky = BaseApplication.getInstance().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                powerLevel = levelOf(sticky);
            }
        }
        return powerLevel;
    }

    private static final int LOW_POWER_PERCENT = 15;

    /**
     * True when the battery is below 15% and not charging (transfers check it before they start);
     * false when its state is unknown.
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
        // Compares in integers without dividing: level 14 of scale 100 gives 1400 < 1500, which is
        // low; level 15 gives 1500, which is not.
        return level >= 0 && scale > 0 && level * 100 < LOW_POWER_PERCENT * scale;
    }

    private static void update(Intent intent) {
        List<PowerChangedListener> targets;
        int level = levelOf(intent);
        synchronized (BatteryMonitor.class) {
            if (level == powerLevel) {
                return;
            }
            powerLevel = level;
            // The copy lets listeners be called outside the lock, so a listener that registers or
            // unregisters during its callback does not change the list being iterated.
            targets = new ArrayList<PowerChangedListener>(listeners);
        }
        for (PowerChangedListener l : targets) {
            l.onPowerLevelChanged(level);
        }
    }

    private static int levelOf(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras keep the current quarter, so update sees no change.
        if (level < 0 || scale <= 0) {
            return powerLevel;
        }
        // Integer division truncates: level 128 of scale 255 gives 50, which falls in quarter 2.
        int percent = level * 100 / scale;
        if (percent <= 25) {
            return 1;
        } else if (percent <= 50) {
            return 2;
        } else if (percent <= 75) {
            return 3;
        }
        return 4;
    }
}
