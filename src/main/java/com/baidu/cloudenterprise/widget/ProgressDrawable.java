/*
 * Draws a horizontal progress bar as a drawable: a full rounded rectangle in the background color,
 * with a second rounded rectangle in the progress color on top whose width grows with progress
 * over max. setProgress and setProgressColor store the new value and call invalidateSelf so the
 * host redraws. The same Paint is reused for both passes, so draw sets style and color again
 * before each one. An optional listener hears about progress changes before the new value is
 * stored.
 */
package com.baidu.cloudenterprise.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Progress is kept as a raw int and only converted to a width in draw; it is not clamped when set.
 */
public class ProgressDrawable extends Drawable {
    protected int max;
    protected int progress;
    protected int backgroundColor;
    protected int progressColor;
    protected int radiusX;
    protected int radiusY;
    private final Paint paint;
    protected OnProgressChangedListener listener;

    public ProgressDrawable(int max, int backgroundColor, int progressColor,
            int radiusX, int radiusY) {
        this.max = max;
        this.progress = 0;
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setStyle(Paint.Style.FILL); // 设置填充
        paint.setColor(backgroundColor); // 设置画笔颜色

        // The background covers the whole bounds, so the unfilled part of the bar shows this
        // color.
        RectF rect = new RectF(bounds);
        canvas.drawRoundRect(rect, radiusX, radiusY, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        // Multiplying before dividing keeps integer precision: with left 0, width 200, max 100 and
        // progress 30 the fill ends at 0 + 6000 / 100 = 60. When max is zero or negative the fill
        // has no width, which also avoids dividing by zero.
        int rx = max > 0 ? bounds.left + bounds.width() * progress / max : bounds.left;
        // Progress above max would push the fill past the bar, so it is capped at the right edge;
        // 150 of 100 on a 200-wide bar gives 300, which becomes 200.
        rx = rx > bounds.right ? bounds.right : rx;
        RectF rectc = new RectF(bounds.left, bounds.top, rx, bounds.bottom);
        canvas.drawRoundRect(rectc, radiusX, radiusY, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Reported as translucent, so the platform does not treat this drawable as fully opaque.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The listener gets max and the value held before this call, and only when the value changes,
     * a listener is set and max is positive. The drawable redraws on every call, even if the value
     * is unchanged.
     */
    public void setProgress(int progress) {
        if (this.progress != progress && listener != null && max > 0) {
            listener.onProgressChanged(max, this.progress);
        }
        this.progress = progress;
        invalidateSelf();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidateSelf();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangedListener {
        public void onProgressChanged(int max, int oldProgress);
    }
}
