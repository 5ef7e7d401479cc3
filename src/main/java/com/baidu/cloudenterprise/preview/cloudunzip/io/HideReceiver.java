/*
 * On the hide broadcast, sets the poll job's uiMode to 2, so its later progress and failure
 * intents use the notification action instead of the dialog action.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HideReceiver extends BroadcastReceiver {
    final UnzipCopyPollJob job;

    HideReceiver(UnzipCopyPollJob job) {
        this.job = job;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.job.uiMode = 2;
    }
}
