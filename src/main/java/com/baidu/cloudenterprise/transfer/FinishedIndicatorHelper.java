/*
 * Keeps one process-wide helper that tells registered indicator switches to show or hide a
 * finished-task marker. A local broadcast receiver, built around this helper, is attached by
 * register and detached by unregister. showAll and hideAll walk the switch list in the order
 * switches were added. A plain count is also kept for callers to read and set.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class FinishedIndicatorHelper {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed helper.
     */
    private static volatile FinishedIndicatorHelper instance;
    
    private List<FinishedIndicatorSwitch> switches;
    
    private boolean showing = false;
    
    int count = 0;
    
    private final BroadcastReceiver receiver;
    
    /**
     * Creates the helper lazily; the second null check inside the lock stops two threads that both
     * saw null from each building one.
     */
    public static FinishedIndicatorHelper getInstance() {
        if (instance == null) {
            synchronized (FinishedIndicatorHelper.class) {
                if (instance == null) {
                    instance = new FinishedIndicatorHelper();
                }
            }
        }
        return instance;
    }
    
    private FinishedIndicatorHelper() {
        // The receiver is built once and kept final, so unregister removes the same object that
        // register added.
        this.receiver = new FinishTaskReceiver(this);
    }
    
    public void register() {
        registerReceiver2();
    }
    
    public void unregister() {
        unregisterReceiver2();
    }
    
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public interface FinishedIndicatorSwitch {
        
        public void showIndicator();
        public void hideIndicator();
        
    }
    
    /**
     * The list is created on first use; contains compares with equals, so adding the same switch
     * twice leaves one entry.
     */
    public void addSwitch(FinishedIndicatorSwitch fis) {
        if (switches == null) {
            switches = new ArrayList<FinishedIndicatorSwitch>();
        }
        if (!switches.contains(fis)) {
            switches.add(fis);
        }
    }
    
    /**
     * Package-level, so code outside this package can only hide; switches stays null until the
     * first addSwitch, and the emptiness check skips the loop in that case.
     */
    final void showAll() {
        showing = true;
        if (!CollectionUtil.isEmpty(switches)) {
            for (FinishedIndicatorSwitch fis : switches) {
                fis.showIndicator();
            }
        }
    }
    
    public void hideAll() {
        showing = false;
        if (!CollectionUtil.isEmpty(switches)) {
            for (FinishedIndicatorSwitch fis : switches) {
                fis.hideIndicator();
            }
        }
    }
    
    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app's process
     * with this action reach the receiver.
     */
    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        
        intentFilter.addAction("com.baidu.netdisk.ACTION_NEW_FINISH_TASK");
        
        Context context = BaseApplication.getContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                intentFilter);
    }
    
    private void unregisterReceiver2() {
        Context context = BaseApplication.getContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
