/*
 * Runs FeedbackStore initialisation for the feedback hot-list screen, using the application
 * context, so it can be handed to a thread or executor.
 */
package com.baidu.ufosdk.ui;

import com.baidu.ufosdk.data.FeedbackStore;

final class InitFeedbackTask implements Runnable {
    final FeedbackHotActivity activity;

    InitFeedbackTask(FeedbackHotActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The application context lets the store outlive the activity without keeping the activity
        // alive.
        FeedbackStore.init(activity.getApplicationContext());
    }
}
