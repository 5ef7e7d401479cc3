/*
 * Listens to the player hint's animation and hides the hint when it ends; the start and repeat
 * callbacks need nothing.
 */
package com.baidu.cloudenterprise.preview.video;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the player's hint once its animation has played, as HideTipsRunnable does without one.
 */
class TipsAnimationListener implements Animation.AnimationListener {

    final GestureGuideHandler handler;
    final VideoPlayerActivity activity;

    TipsAnimationListener(final GestureGuideHandler handler, final VideoPlayerActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE frees the hint's layout space once the last frame has played.
        activity.mTipsView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
