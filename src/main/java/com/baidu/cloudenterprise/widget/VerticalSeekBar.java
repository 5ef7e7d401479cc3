package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends AbsVerticalSeekBar {
    private VerticalSeekBar$OnSeekBarChangeListener mOnSeekBarChangeListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The tracking callbacks do nothing, so only progress changes reach the listener.
     */
    @Override
    void onStartTrackingTouch() {
    }

    @Override
    void onStopTrackingTouch() {
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        super.onProgressRefresh(scale, fromUser);

        // The listener is optional. It is called after the base refresh and receives
        // getProgress(), not the scale.
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(getProgress(), fromUser);
        }
    }

    public void setOnSeekBarChangeListener(VerticalSeekBar$OnSeekBarChangeListener onSeekBarChangeListener) {
        this.mOnSeekBarChangeListener = onSeekBarChangeListener;
    }
}
