/*
 * Receiver that sets the owning job's uiMode field to 2 on every broadcast it gets, whatever the
 * intent's action or extras.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用于接收状态回报的广播接收者
 * 
 */
class StatusReceiver extends BroadcastReceiver {
    final UnzipDiffTaskJob owner;

    StatusReceiver(UnzipDiffTaskJob owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.uiMode = 2;
    }
}
