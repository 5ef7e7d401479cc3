/*
 * Span that replaces its characters with text on a rounded background. getSize reserves the width
 * and draw paints the background and then the text centred on it. The width is at least minHeight
 * plus 3dp of padding on each side. The background is at least minHeight tall, or the line height
 * if that is larger.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;

/**
 * 带圆角背景色的文字
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private int backgroundColor = 0;
    private int textColor = 0;
    // 组件的最小高度，像素
    private int minHeight;
    // 字符串左右边距
    private int horizontalPadding;

    public RoundedBackgroundSpan(Context context, int bgColor, int textColor, int minHeight) {
        // Both constructor colour arguments are resource ids, resolved here to colour values.
        backgroundColor = ContextCompat.getColor(context, bgColor);
        this.textColor = ContextCompat.getColor(context, textColor);
        this.minHeight = minHeight;

        // 3dp is converted to pixels for the current display density.
        horizontalPadding = DisplayUtil.dpToPx(3);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        float textWidth = measureText(paint, text, start, end);
        int vTextHeight = bottom - top;

        // The background is at least as tall as the line; the width stays as getSize reports it.
        int bgHeight = Math.max(minHeight, vTextHeight);
        // 上下边距，像素
        int vPadding = (bgHeight - vTextHeight) / 2;
        // 字符串的绘制宽度
        int strBgWidth = (int) Math.max(textWidth, minHeight) + horizontalPadding * 2;

        // Example: a 40px line with minHeight 50 gives bgHeight 50 and vPadding 5, so the
        // background reaches 5px above top and below bottom. An odd difference loses one pixel to
        // integer division.
        RectF strRectF = new RectF(x, top - vPadding, x + strBgWidth, bottom + vPadding);
        paint.setColor(backgroundColor);
        // The corner radius is half of minHeight, so a background exactly minHeight tall gets
        // fully round ends.
        canvas.drawRoundRect(strRectF, minHeight / 2, minHeight / 2, paint);

        paint.setColor(textColor);
        // Example: textWidth 20, minHeight 50 and padding 6 give a 62px width, so the text starts
        // at x + 21.
        canvas.drawText(text, start, end, x + (strBgWidth - textWidth) / 2, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        float textWidth = measureText(paint, text, start, end);
        // This uses the same formula as draw, so the following text begins right after the
        // background; textWidth 80 with padding 6 reserves 92px. fm is left untouched, so the span
        // does not change the line height.
        return (int) Math.max(minHeight, textWidth) + horizontalPadding * 2;
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
