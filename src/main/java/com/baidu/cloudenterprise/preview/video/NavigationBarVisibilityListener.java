/*
 * Turns system UI visibility changes into the activity's navigation bar state, and re-enters
 * full-screen mode whenever the bar shows again.
 */
package com.baidu.cloudenterprise.preview.video;

import android.view.View;

/**
 * Navigation Visiability Listener.
 */
class NavigationBarVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final VideoPlayerActivity activity;

    /**
     * @param activity VideoPlayerActivity
     */
    NavigationBarVisibilityListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(final int visibility) {
        // This tests only the hide-navigation bit, so any visibility value without that bit counts
        // as shown.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            // Moving the state away from changing also ends HideNavigationBarRunnable's retry loop
            // before its fifth attempt.
            activity.mNavigationBarState = VideoPlayerActivity.NavigationBarStatus.NAVIGATION_BAR_HIDE;
        } else {
            activity.mNavigationBarState = VideoPlayerActivity.NavigationBarStatus.NAVIGATION_BAR_SHOW;
            activity.showFullScreenMode(true);
        }

    }
}
