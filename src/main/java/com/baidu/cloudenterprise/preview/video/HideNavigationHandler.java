/*
 * Moves the request to hide the navigation bar onto the main looper, so the decor view is touched
 * on the UI thread whichever thread sends message 0; other message codes do nothing.
 */
package com.baidu.cloudenterprise.preview.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Hides the navigation bar on the main thread when HideNavigationBarRunnable asks (message 0).
 */
class HideNavigationHandler extends Handler {

    final VideoPlayerActivity activity;

    HideNavigationHandler(final VideoPlayerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            View decorView = activity.getWindow().getDecorView();
            if (null != decorView) {
                // Sets this flag alone, which clears any other system UI flags on the decor view.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }
}
