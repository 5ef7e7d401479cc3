/*
 * Draws one subtitle as centred, wrapped text in a StaticLayout inset by a fixed side margin, then
 * shifts the canvas so that the text sits near the bottom or the top. A null item draws a single
 * space, and a layout that fails to build is logged and skipped.
 */
package com.baidu.cyberplayer.subtitle;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.baidu.cyberplayer.utils.SubtitleItem;

public class DefaultSubtitleRenderer implements SubtitleRenderer {

    private float margin = 25.0F;
    private float bottomPadding = 10.0F;

    @Override
    public void drawSubtitle(Canvas canvas, SubtitleItem item, TextPaint textPaint, int subtitleAlign, int displayPadding) {
        int canvasWidth = canvas.getWidth();
        // The text wraps inside the canvas width minus both margins, for example 1080 - 2 × 25 =
        // 1030 px.
        float width = canvasWidth - 2.0F * this.margin;
        String text = null;
        if (item != null) {
            text = item.getText();
        } else {
            text = " ";
        }

        StaticLayout l;
        try {
            l = new StaticLayout(text, textPaint, (int) width,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.5F, false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        float left = this.margin;
        float top = (float) displayPadding;
        // For align 0, with height 720, padding 20 and layout height 60, top = 720 - 20 + 10 - 60
        // = 650; align 1 and any other value keep top at the padding.
        if (subtitleAlign == 0) {
            top = canvas.getHeight() - displayPadding + this.bottomPadding
                    - l.getHeight();
        } else if (subtitleAlign == 1) {
            top = (float) displayPadding;
        }

        canvas.translate(left, top);
        l.draw(canvas);
    }
}
