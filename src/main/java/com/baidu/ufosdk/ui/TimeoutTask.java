/*
 * A one-shot timeout for the feedback hot-list screen. When the Timer fires, it sends a message
 * with what 3 to the activity's handler and then shuts down the activity's timer.
 */
package com.baidu.ufosdk.ui;

import android.os.Message;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    final TimerHolder owner;

    TimeoutTask(final TimerHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The handler takes the message from the Timer thread to its own looper thread, so the
        // timeout is handled there, not on the timer thread.
        Message timeoutMsg = new Message();
        timeoutMsg.what = 3;
        owner.activity.handler.sendMessage(timeoutMsg);
        // Cancelling from inside a running task makes this the timer's last execution. Purge then
        // removes cancelled tasks from its queue, so the timeout fires at most once.
        owner.activity.timer.cancel();
        owner.activity.timer.purge();
    }
}
