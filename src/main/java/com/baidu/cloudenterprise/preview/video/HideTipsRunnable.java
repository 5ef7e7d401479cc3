/*
 * Hides the video player's tips view by setting it to GONE, as a task posted with a delay, for
 * example 2000 ms by GestureGuideHandler when no hint animation is available.
 */
package com.baidu.cloudenterprise.preview.video;

import android.view.View;

/**
 * Hides the tips view.
 *
 */
class HideTipsRunnable implements Runnable {

    final GestureGuideHandler handler;
    final VideoPlayerActivity activity;

    /**
     * @param tipsAnimationListener GestureGuideHandler
     * @param videoPlayerActivity VideoPlayerActivity
     */
    HideTipsRunnable(final GestureGuideHandler tipsAnimationListener,
            final VideoPlayerActivity videoPlayerActivity) {
        handler = tipsAnimationListener;
        activity = videoPlayerActivity;
    }

    @Override
    public void run() {
        activity.mTipsView.setVisibility(View.GONE);
    }
}
