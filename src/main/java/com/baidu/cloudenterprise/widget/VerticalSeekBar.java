/*
 * A vertical seek bar that forwards the tracking and progress callbacks it receives from
 * AbsVerticalSeekBar to an optional OnSeekBarChangeListener. Each callback is skipped while no
 * listener is set.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends AbsVerticalSeekBar {
    /**
     * Same shape as the platform seek bar listener, but each method receives this vertical class.
     */
    public interface OnSeekBarChangeListener {
        /**
         * @param seekBar
         * @param progress
         * @param fromUser
         *            is from user touch response or not
         */
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        // Uses the platform seekBarStyle attribute as the default style.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The tracking callbacks reach the listener when one is set.
     */
    @Override
    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        // The base update runs first, so the listener receives the current getProgress() value and
        // not the raw scale.
        super.onProgressRefresh(scale, fromUser);

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    /**
     * Passing null stops all callbacks.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.mOnSeekBarChangeListener = onSeekBarChangeListener;
    }
}
