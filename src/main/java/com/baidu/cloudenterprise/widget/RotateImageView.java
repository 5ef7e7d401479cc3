/*
 * Shows an image that spins clockwise with a rotation animation loaded from resources and given a
 * linear interpolator. startRotate and stopRotate are guarded by a flag, so repeated calls do not
 * restart or clear the animation twice. Hiding the view with GONE also stops the spin.
 */
package com.baidu.cloudenterprise.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.baidu.cloudenterprise.R;

public class RotateImageView extends ImageView {
    private static final String TAG = "RotateImageView";
    /**
     * Records whether the animation was started through startRotate and not yet stopped;
     * isRotating reports this flag, not the animation's own state.
     */
    private boolean mIsRotating = false;
    Animation animationRotate;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniRotatetAnimation();
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniRotatetAnimation();
    }

    @SuppressLint("NewApi")
    public RotateImageView(Context context,
                           AttributeSet attrs,
                           int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniRotatetAnimation();
    }

    public void startRotate() {
        if (!mIsRotating) {
            this.startAnimation(animationRotate);
            mIsRotating = true;
        }
    }

    public void stopRotate() {
        if (mIsRotating) {
            this.clearAnimation();
            mIsRotating = false;
        }
    }

    public boolean isRotating() {
        return mIsRotating;
    }

    /**
     * The animation is loaded once per view; the linear interpolator replaces whatever the
     * resource sets, so the spin keeps an even speed.
     */
    private void iniRotatetAnimation() {
        if (animationRotate == null) {
            animationRotate =
                    AnimationUtils.loadAnimation(getContext(),
                                                 R.anim.clockwise_rotate_animation);
            LinearInterpolator lin = new LinearInterpolator();
            animationRotate.setInterpolator(lin);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE stops the rotation; INVISIBLE leaves the animation and the flag as they were.
        if (View.GONE == visibility) {
            stopRotate();
        }
    }

    /**
     * A new duration changes the shared animation object, so it also affects a rotation already in
     * progress.
     */
    public void setDuration(long milliseconds) {
        if (animationRotate != null) {
            animationRotate.setDuration(milliseconds);
        }
    }
}
