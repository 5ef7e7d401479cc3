/*
 * Draws one subtitle item onto a canvas using the paint, alignment and padding that SubtitleView
 * supplies.
 */
package com.baidu.cyberplayer.subtitle;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.baidu.cyberplayer.utils.SubtitleItem;

public interface SubtitleRenderer {

    public abstract void drawSubtitle(Canvas c, SubtitleItem subtitle, TextPaint textPaint,
            int align, int padding);

}
