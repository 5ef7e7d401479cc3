/*
 * Hides the navigation bar by asking the activity's mHideNBHandler repeatedly until the bar leaves
 * the changing state, and stops after five attempts. It shares mNavigationBarState with
 * NavigationBarVisibilityListener, which ends the loop early when the system reports a change.
 */
package com.baidu.cloudenterprise.preview.video;

import android.os.SystemClock;

/**
 * Hide Navigation Bar Runnable, retries a few times.
 */
class HideNavigationBarRunnable implements Runnable {

    final VideoPlayerActivity activity;

    /**
     * @param activity VideoPlayerActivity
     */
    HideNavigationBarRunnable(final VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mNavigationBarState = VideoPlayerActivity.NavigationBarStatus.NAVIGATION_BAR_CHANGING;
        // The loop always sends at least one message. If the state never changes, it sends 5
        // messages and sleeps about 1000 ms on the calling thread in total.
        int iCnt = 0;
        do {
            iCnt++;
            activity.mHideNBHandler.sendEmptyMessage(0);
            SystemClock.sleep(200);
        } while (activity.mNavigationBarState == VideoPlayerActivity.NavigationBarStatus.NAVIGATION_BAR_CHANGING
                && iCnt < 5);
        // The state is forced to hidden whether the loop stopped early or ran out of attempts.
        activity.mNavigationBarState = VideoPlayerActivity.NavigationBarStatus.NAVIGATION_BAR_HIDE;
    }
}
