/*
 * Listener for the wireless-settings prompt that ServiceHandler builds: confirming opens the
 * system wireless settings from the stored Activity, and cancelling does nothing.
 */
package com.baidu.cloudenterprise.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class WirelessSettingsListener implements DialogCtrListener {

    final ServiceHandler handler;
    final Activity activity;


    WirelessSettingsListener(ServiceHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // The flags start settings in a new task and keep it out of history once the user
            // leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            String msg = "start setting activity error: " + ex;
        }
    }

    @Override
    public void onCancel() {
    }
}
