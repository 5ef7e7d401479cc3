/*
 * Forwards the once-a-minute time-tick broadcast to the player activity, which rewrites its
 * title-bar time.
 */
package com.baidu.cloudenterprise.preview.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the player's title-bar clock on each minute tick.
 */
class TimeTickReceiver extends BroadcastReceiver {

    final VideoPlayerActivity activity;

    TimeTickReceiver(final VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions reaching this receiver change nothing.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            activity.setTitleBarTimeView();
        }
    }
}
