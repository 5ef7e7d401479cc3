package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.cloudenterprise.Styleable;

/**
 * Base class for a vertical seek bar with a draggable thumb.
 */
public class AbsVerticalSeekBar extends VerticalProgressBar {
    
    /**
     * Fully opaque, as Drawable.setAlpha takes 0 to 255.
     */
    private static final int NO_ALPHA = 0xFF;

    /**
     * On touch, this offset plus the scaled value from the position of the touch will form the
     * progress value. Usually 0.
     */
    float mTouchProgressOffset;

    /**
     * When false, onTouchEvent returns false and the progress cannot be dragged.
     */
    boolean mIsUserSeekable = true;

    private Drawable mThumb;
    private int mThumbOffset;

    private int mKeyProgressIncrement = 1;

    private float mDisabledAlpha;

    /**
     * Only the three-argument constructor reads the thumb, thumb offset and disabled alpha. Here
     * mThumb stays null until setThumb and mDisabledAlpha stays 0.
     */
    public AbsVerticalSeekBar(Context context) {
        super(context);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, Styleable.SeekBar, defStyle, 0);
        Drawable thumb = typedArray.getDrawable(0);
        // setThumb runs before the offset is read, so the default offset is half the thumb height.
        // An explicit attribute then overrides it.
        setThumb(thumb);

        int thumbOffset = typedArray.getDimensionPixelOffset(1, getThumbOffset());
        setThumbOffset(thumbOffset);

        // Each TypedArray is recycled before the variable is reused for the next one.
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs,
                Styleable.Theme, 0, 0);
        // The default 0.5 dims a disabled progress drawable to alpha 127 (255 * 0.5, truncated).
        mDisabledAlpha = typedArray.getFloat(0, 0.5f);
        typedArray.recycle();
    }

    /**
     * Sets the thumb that will be drawn at the end of the progress meter within the seek bar.
     * 
     * @param thumb Drawable representing the thumb
     */
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            // The thumb may hang half its height past each end of the track: a 40 px thumb gets
            // 20. Calling setThumb replaces any offset set earlier.
            mThumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        mThumb = thumb;

        invalidate();
    }

    /**
     * @return The offset between the top of the thumb and the top of the track.
     */
    public int getThumbOffset() {
        return mThumbOffset;
    }

    /**
     * Sets the thumb offset that allows the thumb to extend out of the range of the track.
     * 
     * @param thumbOffset The offset amount in pixels.
     */
    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * <p>
     * Sets how much progress is moved when using the arrow keys.
     * </p>
     * <p>
     * When run on a device with a travel ball, keyboard, or dpad, this will allow finer grain
     * interaction with the progress bar.
     * </p>
     * 
     * @param increment The amount to increment or decrement when using the arrow keys.
     */
    public void setKeyProgressIncrement(int increment) {
        // Stored as a magnitude. The direction comes from the key pressed.
        mKeyProgressIncrement =
                increment < 0 ? -increment : increment;
    }

    /**
     * <p>
     * Returns the amount of progress changed via the arrow keys.
     * </p>
     * <p>
     * By default, this will be a value that is derived from the max progress.
     * </p>
     * 
     * @return The amount to increment or decrement when using the arrow keys.
     */
    public int getKeyProgressIncrement() {
        return mKeyProgressIncrement;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // Max 1000 with increment 1 gives 1000 / 1 > 20, so the increment becomes round(1000 / 20)
        // = 50. Max 5 gives round(0.25) = 0, raised to 1. The zero check also avoids dividing by
        // zero.
        if (mKeyProgressIncrement == 0 || getMax() / mKeyProgressIncrement > 20) {
            // It will take the user too long to take 20 key presses
            // to go from min to max
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidation requests from the thumb would be ignored and it would not
        // redraw.
        return who == mThumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable d = getProgressDrawable();
        if (d != null) {
            d.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }

        if (mThumb != null && mThumb.isStateful()) {
            int[] state = getDrawableState();
            mThumb.setState(state);
        }
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = mThumb;
        if (thumb != null) {
            // Integer.MIN_VALUE tells setThumbPos to keep the thumb's current horizontal bounds
            // and move it vertically only.
            setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);
            /*
             * Since we draw translated, the drawable's bounds that it signals for invalidation
             * won't be the actual bounds we want invalidated, so just invalidate this whole view.
             */
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int availableWidth = w - mPaddingRight - mPaddingLeft;

        Drawable d = getCurrentDrawable();
        Drawable thumb = mThumb;

        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
        int trackWidth = Math.min(mMaxWidth, availableWidth);
        // A max of 0 gives scale 0 instead of dividing by zero.
        float scale = getMax() > 0 ? (float) getProgress() / (float) getMax() : 0;
        int trackLeft;
        int thumbLeft;

        // The wider of thumb and track is centred in the available width and the narrower is
        // centred inside it. With width 100, thumb 30 and track 10: thumbLeft 35, trackLeft 10 +
        // 35 = 45. Both are relative to the left padding, which onDraw translates by.
        if (thumbWidth  > trackWidth) {
            thumbLeft = (availableWidth - thumbWidth) / 2;
            trackLeft = (thumbWidth - trackWidth) / 2 + thumbLeft;
        } else {
            trackLeft = (availableWidth - trackWidth) / 2;
            thumbLeft = (trackWidth - thumbWidth) / 2 + trackLeft;
        }

        if (d != null) {
            d.setBounds(
                    trackLeft,
                    0,
                    trackWidth + trackLeft,
                    (h - mPaddingTop - mPaddingBottom));
        }

        if (thumb != null) {
            setThumbPos(h, thumb, scale, thumbLeft);
        }
    }

    private void setThumbPos(int h, Drawable thumb, float scale, int left) {
        // With h 200, padding 10 + 10, thumb 40 and offset 20: available = 180 - 40 + 40 = 180. At
        // scale 0.25 the top is 135 and the bottom 175, before onDraw shifts up by the offset
        // minus the top padding.
        int available = h - mPaddingTop - mPaddingBottom;
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        available -= thumbHeight;

        // The extra space for the thumb to move on the track
        available += mThumbOffset * 2;

        // Progress grows upwards, so the top bound shrinks as the scale grows
        int topBound = (int) (available * (1.0f - scale));
        int bottomBound = topBound + thumbHeight;
        int right;

        // Canvas will be translated, so 0,0 is where we start drawing
        if (left == Integer.MIN_VALUE) {
            // Reuses the horizontal placement computed in onSizeChanged.
            Rect bounds = thumb.getBounds();
            left = bounds.left;
            right = bounds.right;
        } else {
            right = left + thumbWidth;
        }

        
        thumb.setBounds(left, topBound, right, bottomBound);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mThumb != null) {
            // save and restore keep the translation from reaching later drawing. The thumb is
            // drawn after super.onDraw, so it sits on top of the track.
            canvas.save();
            // Translate the padding. For the y, we need to allow the thumb to
            // draw in its extra space
            canvas.translate(mPaddingLeft, mPaddingTop - mThumbOffset);
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no current drawable the content size is 0 by 0 and only padding is measured.
        Drawable d = getCurrentDrawable();

        int maxWidth = 0;
        int maxHeight = 0;
        int thumbWidth = mThumb == null ? 0 : mThumb.getIntrinsicWidth();
        if (d != null) {
            maxWidth = Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
            maxWidth = Math.max(thumbWidth, maxWidth);
            int maxHeightTemp = Math.min(mMaxHeight, d.getIntrinsicHeight());
            // The intrinsic height is clamped to mMaxHeight first, so mMinHeight wins if the two
            // cross.
            maxHeight = Math.max(mMinHeight, maxHeightTemp);
        }

        final int width = maxWidth + mPaddingLeft + mPaddingRight;
        final int height = maxHeight + mPaddingTop + mPaddingBottom;

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height,
                heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false passes the gesture on to other handlers.
        if (!mIsUserSeekable || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                // Asked on every move, so scrolling parents cannot take over mid-drag.
                attemptClaimDrag();
                break;

            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;

            // Cancel ends tracking without applying the last touch position.
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;
        }

        // Every action is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {

        final int height = getHeight();

        /*
         * Height available for the track
         */
        final int available = height - mPaddingTop - mPaddingBottom;

        // Y is measured up from the bottom edge, so progress grows upwards.
        int Y = height - (int) event.getY();

        float scale;
        float progress = 0;

        // Touches in the bottom or top padding snap to 0 or max, and the offset is added only
        // inside the track. With height 220, padding 10 each and a touch at y 65: Y = 155 and
        // scale = 145 / 200 = 0.725, so max 100 gives 72.
        if (Y < mPaddingBottom) {
            scale = 0.0f;
        } else if (Y > height - mPaddingTop) {
            scale = 1.0f;
        } else {
            scale = (float) (Y - mPaddingBottom) / (float) available;
            progress = mTouchProgressOffset;
        }

        progress += scale * getMax();

        // The cast truncates toward zero.
        setProgress((int) progress, true);
    }

   /**
     * Tries to claim the user's drag motion, and requests disallowing any
     * ancestors from stealing events in the drag.
     */
    private void attemptClaimDrag() {
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Hooks for subclasses. They do nothing here.
     */
    void onStartTrackingTouch() {
    }

    void onStopTrackingTouch() {
    }

    void onKeyChange() {
    }

    @SuppressWarnings("fallthrough")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // At max the key is not consumed and goes to the superclass.
                if (progress < getMax()) {
                    setProgress(progress + mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // At 0 this falls through, and the key goes to the superclass.
                if (progress > 0) {
                    setProgress(progress - mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }

                //$FALL-THROUGH$
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
