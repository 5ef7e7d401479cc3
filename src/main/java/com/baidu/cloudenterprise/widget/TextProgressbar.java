/*
 * Draws a line of text centred over a horizontal progress bar: setText and setTextSize store the
 * value in the view or its paint and invalidate, so the next onDraw paints the text after the bar.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar with a line of text drawn centred over it.
 */
public class TextProgressbar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public TextProgressbar(Context context) {
        this(context, null);
    }

    public TextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * The text is white, and CENTER alignment makes the x passed to drawText the middle of the
     * text rather than its left edge.
     */
    public TextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** Size in pixels. */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no text, or a null one, only the bar is drawn.
        if (text != null) {
            // Ascent is negative and descent positive, so subtracting their mean from the middle
            // centres the glyphs vertically; height 40, ascent -12 and descent 4 give y = 20 + 4 =
            // 24.
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }
}
