/*
 * Draws the image only through mMatrix, with ScaleType MATRIX. fitImage sets the matrix so the
 * drawable fits centred in the padded area. zoomBy scales it about a focus point, and keepInBounds
 * then moves it back so the image covers the view or sits centred. mScale, the zoom against the
 * fitted image, decides whether drags pan the image and whether the parent may take the touch.
 * Size changes and new drawables return to the fitted image.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView of one preview page: the image is fitted to the view, can be zoomed by pinching or a
 * double tap and moved while zoomed; a single tap is a click. resetImageView fits it again.
 */
public class ZoomImageView extends ImageView {

    /**
     * Zoom stays between fitted and four times fitted; a double tap goes to twice fitted.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    /**
     * Zoom relative to the fitted image: 1 is fitted.
     */
    private float mScale = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With MATRIX, ImageView draws the drawable with whatever matrix setImageMatrix was given.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new TapListener());
    }

    /**
     * Back to the fitted image, centred in the view.
     */
    public void resetImageView() {
        mScale = 1f;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set its drawable before this class's fields exist.
        if (mMatrix != null) {
            resetImageView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted matrix depends on the view size, so a size change drops any zoom.
        resetImageView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event: the scale detector handles pinches and the gesture
        // detector handles taps and drags.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag away.
        if (mScale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event is consumed so that both detectors receive whole gestures.
        return true;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable, a laid-out size or an intrinsic size (a colour drawable reports -1),
        // the matrix becomes the identity.
        if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0
                || d.getIntrinsicHeight() <= 0) {
            mMatrix.reset();
            setImageMatrix(mMatrix);
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio: a 2000x1000 image in a 1000x1000 area is scaled by 0.5 to
        // 1000x500 and moved down by 250.
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The clamped target gives the factor actually applied: at scale 3 a pinch factor of 2
        // wants 6, is capped at 4, and is applied as 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        // At scale 1 the fitted matrix is rebuilt from scratch, so any pan offset goes as well.
        if (mScale == 1f) {
            fitImage();
            return;
        }
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    /**
     * Keeps a zoomed image covering the view where it can, and centred where it is smaller.
     */
    private void keepInBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Mapping the intrinsic bounds through the matrix gives the image's rectangle on screen.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        int width = getWidth();
        int height = getHeight();
        // A narrower image is centred, so 600 wide at left 100 in a 1000 view moves by 100 to left
        // 200. A wider one only has a gap at an edge closed.
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is the change since the last event, so successive calls compound on
            // mScale.
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap is confirmed only once no second tap can follow, so a double tap never
            // clicks.
            return performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap toggles between the fitted image and twice its size at the tap point.
            if (mScale > 1f) {
                resetImageView();
            } else {
                zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScale > 1f) {
                // Scroll distances are old position minus new, so they are negated to follow the
                // finger. When not zoomed the drag is not used and the image stays fitted.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }
            return false;
        }
    }
}
