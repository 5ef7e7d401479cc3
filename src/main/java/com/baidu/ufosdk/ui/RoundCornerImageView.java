/*
 * An ImageView that draws with rounded corners. Each frame, the view draws itself into an
 * offscreen ARGB bitmap. Then, at each of the four corners, it erases the area outside a
 * quarter-ellipse of radii cornerRadiusX by cornerRadiusY. Finally the trimmed bitmap is copied
 * onto the real canvas. The radii are set once in the constructor, scaled from 5dp to pixels, and
 * are then used by every draw call.
 */
package com.baidu.ufosdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

public final class RoundCornerImageView extends ImageView {

    // corner radius, corner is a quarter of a ellipse
    private int cornerRadiusX = 5;
    /**
     * Both radii start in dp and are turned into pixels in the constructor.
     */
    private int cornerRadiusY = 5;

    private Paint cornerPaint;
    private Paint bitmapPaint;

    public RoundCornerImageView(Context context) {
        super(context);
        final Resources res = context.getResources();
        float ratio = res.getDisplayMetrics().density;

        // The compound multiply truncates to int. At density 1.5, 5 becomes 7.5 and is stored as 7
        // pixels.
        cornerRadiusX *= ratio;
        cornerRadiusY *= ratio;

        // white paint that cuts the corners out
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears the destination wherever this opaque paint draws. So filling a corner
        // path makes those bitmap pixels transparent, whatever the paint's colour.
        cornerPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_OUT));

        // paint for drawing the composed bitmap
        bitmapPaint = new Paint();
        // With no xfermode, the trimmed bitmap is drawn with normal alpha blending, so the cleared
        // corners show whatever lies beneath.
        bitmapPaint.setXfermode(null);
    }

    @Override
    public final void draw(Canvas canvas) {

        // copy canvas
        Bitmap copy = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas copyCanvas = new Canvas(copy);
        super.draw(copyCanvas); // draw content to copy
        Path path;

        // top left
        path = new Path();
        // Each corner path runs from the corner's two edge points, through the true corner, and
        // back along the arc, giving the sliver outside the ellipse. Here it goes from (0, ry) to
        // (0, 0) to (rx, 0), then the arc sweeps back to (0, ry).
        path.moveTo(0, cornerRadiusY);
        path.lineTo(0, 0);
        path.lineTo(cornerRadiusX, 0);
        // The oval's bounds are twice the radii. Starting at -90 degrees (the top point, (rx, 0))
        // and sweeping -90 degrees ends at the left point (0, ry), which meets the path's start.
        path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
        path.close();
        copyCanvas.drawPath(path, cornerPaint);

        // top right
        path = new Path();
        path.moveTo(getWidth(), cornerRadiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerRadiusX, 0);
        // Starts at the oval's top point (w - rx, 0) and sweeps +90 degrees to its right point (w,
        // ry). With width 100 and rx 10, that is from (90, 0) to (100, 10).
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(), cornerRadiusY * 2), -90, 90);
        path.close();
        copyCanvas.drawPath(path, cornerPaint);

        // left bottom
        path = new Path();
        path.moveTo(0, getHeight() - cornerRadiusY);
        path.lineTo(0, getHeight());
        path.lineTo(cornerRadiusX, getHeight());
        // Starts at 90 degrees, the oval's bottom point (rx, h), which the previous lineTo
        // reached, and sweeps to its left point (0, h - ry).
        path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, cornerRadiusX * 2, getHeight()), 90, 90);
        path.close();
        copyCanvas.drawPath(path, cornerPaint);

        // bottom right
        path = new Path();
        path.moveTo(getWidth() - cornerRadiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);
        // Starts at 0 degrees, the right point (w, h - ry), and sweeps to the bottom point (w -
        // rx, h). This mirrors the top-left corner.
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2,
                getWidth(), getHeight()), 0, 90);
        path.close();
        copyCanvas.drawPath(path, cornerPaint);

        canvas.drawBitmap(copy, 0, 0, bitmapPaint);
        // Frees the offscreen pixels right after copying, since a new bitmap is created on every
        // draw.
        copy.recycle();
    }

}
