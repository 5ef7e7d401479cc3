/*
 * Registers a broadcast receiver whose onReceive does nothing with any intent.
 */
package com.baidu.cloudenterprise.galaxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GalaxyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
