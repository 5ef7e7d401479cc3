/*
 * Loads cached feedback JSON for the hot-list screen and delivers it to the activity's handler as
 * message 0, then asks the activity to request fresh data.
 */
package com.baidu.ufosdk.ui;

import android.os.Message;

import com.baidu.ufosdk.data.FeedbackStore;

final class LoadFeedbackTask implements Runnable {
    final FeedbackHotActivity activity;

    LoadFeedbackTask(FeedbackHotActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Initialises the store first, so the cache read below works even if this task runs before
        // any other initialisation.
        FeedbackStore.init(activity.getApplicationContext());
        String jsonString = FeedbackStore
                .getCachedJson(activity.getApplicationContext());
        // With no cached JSON, no message is sent, and only the fresh request below runs.
        if (jsonString != null) {
            // The handler carries the JSON to its own looper thread, so this run method can be
            // called from a background thread while the UI is updated elsewhere.
            Message msg = activity.handler.obtainMessage(
                    0, jsonString);
            msg.sendToTarget();
        }

        // Always called, whether or not a cache hit was posted, so the cached data is sent before
        // the new request starts.
        activity.requestData();
    }
}
