/*
 * Keeps progress and max in this View and shows them through a drawable's level. setMax and
 * setProgress clamp their values and call refreshProgress, which turns progress / max into a level
 * from 0 to 10000 and sets it on the progress drawable, or on that drawable's
 * android.R.id.progress layer. onSizeChanged fits the drawable to the padded area, and onDraw
 * draws it shifted by the padding. onMeasure asks for the drawable's intrinsic size, kept within
 * the min and max limits.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A progress bar that fills from the bottom up. The progress drawable's level follows
 * progress / max, so a ClipDrawable (or the progress layer of a LayerDrawable) shows the filled
 * part.
 */
public class VerticalProgressBar extends View {

    /**
     * Framework attributes read here, in ascending id order.
     */
    private static final int[] ATTRS = {
        android.R.attr.maxWidth,
        android.R.attr.maxHeight,
        android.R.attr.max,
        android.R.attr.progress,
        android.R.attr.progressDrawable,
        android.R.attr.minWidth,
        android.R.attr.minHeight
    };

    /**
     * Drawable levels run from 0 to 10000, so this level means full.
     */
    private static final int MAX_LEVEL = 10000;

    /**
     * Pixel limits on the drawable's intrinsic size in onMeasure; the minWidth, maxWidth,
     * minHeight and maxHeight attributes replace them.
     */
    int mMinWidth = 24;
    int mMaxWidth = 48;
    int mMinHeight = 24;
    int mMaxHeight = 48;

    private int mMax = 100;
    private int mProgress;

    private Drawable mProgressDrawable;
    private Drawable mCurrentDrawable;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The indices below follow the order of ATTRS (0 maxWidth, 1 maxHeight, 2 max, 3 progress,
        // 4 progressDrawable, 5 minWidth, 6 minHeight), so the two must change together.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
        mMaxWidth = a.getDimensionPixelSize(0, mMaxWidth);
        mMaxHeight = a.getDimensionPixelSize(1, mMaxHeight);
        mMinWidth = a.getDimensionPixelSize(5, mMinWidth);
        mMinHeight = a.getDimensionPixelSize(6, mMinHeight);
        // The drawable is set before max and progress so that refreshProgress already has a
        // drawable to put the level on.
        Drawable drawable = a.getDrawable(4);
        if (drawable != null) {
            setProgressDrawable(drawable);
        }
        // Max goes in before progress, so the progress is clamped against the layout's max and not
        // the default 100.
        setMax(a.getInt(2, mMax));
        setProgress(a.getInt(3, 0));
        a.recycle();
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    /**
     * The drawable shown now; it is the progress drawable, or null when there is none.
     */
    public Drawable getCurrentDrawable() {
        return mCurrentDrawable;
    }

    /**
     * A plain drawable is wrapped in a ClipDrawable that clips it from the bottom up.
     */
    public void setProgressDrawable(Drawable d) {
        // The old drawable stops calling back into this view, so its invalidations no longer
        // redraw it.
        if (mProgressDrawable != null) {
            mProgressDrawable.setCallback(null);
            unscheduleDrawable(mProgressDrawable);
        }
        // A LayerDrawable or ClipDrawable is used as it is; refreshProgress sets a LayerDrawable's
        // level on its progress layer.
        if (d != null && !(d instanceof LayerDrawable) && !(d instanceof ClipDrawable)) {
            d = new ClipDrawable(d, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        }
        if (d != null) {
            d.setCallback(this);
            // Before layout the size is 0, so these bounds are only a start; onSizeChanged sets
            // the real ones.
            d.setBounds(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
        }
        mProgressDrawable = d;
        mCurrentDrawable = d;
        // The new drawable gets the current level at once, and a new layout is requested because
        // onMeasure depends on its intrinsic size.
        refreshProgress(false);
        requestLayout();
        invalidate();
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        // A negative max counts as 0. An unchanged max does nothing, and a progress above a new,
        // lower max is cut down to it.
        if (max < 0) {
            max = 0;
        }
        if (max != mMax) {
            mMax = max;
            if (mProgress > max) {
                mProgress = max;
            }
            refreshProgress(false);
        }
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps the value to 0..max. Nothing happens when it is unchanged.
     */
    synchronized void setProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress != mProgress) {
            mProgress = progress;
            refreshProgress(fromUser);
        }
    }

    private void refreshProgress(boolean fromUser) {
        // Progress 30 of max 120 gives scale 0.25 and level 2500; a max of 0 gives scale 0 instead
        // of a division by zero.
        float scale = mMax > 0 ? (float) mProgress / (float) mMax : 0;
        Drawable d = mCurrentDrawable;
        if (d != null) {
            Drawable progressLayer = null;
            if (d instanceof LayerDrawable) {
                // If the LayerDrawable has no layer with that id, the whole LayerDrawable gets the
                // level.
                progressLayer = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
            }
            (progressLayer != null ? progressLayer : d).setLevel((int) (scale * MAX_LEVEL));
        } else {
            invalidate();
        }
        onProgressRefresh(scale, fromUser);
    }

    /**
     * Called after every progress change with progress / max.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the progress drawable here lets its own invalidations redraw this view.
        return who == mProgressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Stateful drawables follow the view's pressed, enabled and other states.
        if (mProgressDrawable != null && mProgressDrawable.isStateful()) {
            mProgressDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mProgressDrawable != null) {
            mProgressDrawable.setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(),
                    h - getPaddingTop() - getPaddingBottom());
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = mCurrentDrawable;
        if (d != null) {
            canvas.save();
            // The drawable's bounds start at 0,0, so the canvas is moved by the padding to put it
            // inside.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            d.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = mCurrentDrawable;
        int dw = 0;
        int dh = 0;
        if (d != null) {
            // With minWidth 24 and maxWidth 48, an intrinsic width of 100 gives 48, and -1 (no
            // intrinsic size) gives 24; without a drawable only the padding is asked for.
            dw = Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }
}
