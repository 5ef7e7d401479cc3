/*
 * Draws its text range as a fixed-width oval badge: getSize reserves exactly size pixels of width,
 * and draw fills an oval in the background color, then paints the text centred inside it in the
 * text color. The oval is size wide and at least as tall as the line.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

public class OvalBackgroundSpan extends ReplacementSpan {
    private int size;
    private int backgroundColor = 0;
    private int textColor = 0;

    public OvalBackgroundSpan(Context context, int backgroundColorId, int textColorId, int size) {
        backgroundColor = ContextCompat.getColor(context, backgroundColorId);
        textColor = ContextCompat.getColor(context, textColorId);

        this.size = size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint
            paint) {
        float textWidth = measureText(paint, text, start, end);
        int realHeight = bottom - top;

        // 椭圆的尺寸至少要容纳整行的高度
        int ovalHeight = Math.max(size, realHeight);

        int marginTop = (ovalHeight - realHeight) / 2;

        RectF rect = new RectF(x, top - marginTop, x + size, bottom + marginTop);

        paint.setColor(backgroundColor);
        canvas.drawOval(rect, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + (size - textWidth) / 2, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return size;
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
