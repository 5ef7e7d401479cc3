/*
 * An ImageView that holds the current subtitle item and, in onDraw, hands it to a pluggable
 * SubtitleRenderer with its paint, alignment and padding. Density-based defaults are set in the
 * constructor. registerSettings applies a SubtitleSettings and subscribes to it, and later changes
 * overwrite the same fields. setCurrentSubtitle uses postInvalidate, so it may be called from a
 * thread other than the UI thread.
 */
package com.baidu.cyberplayer.subtitle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.cyberplayer.subtitle.SubtitleSettings.SettingsListener;
import com.baidu.cyberplayer.utils.SubtitleItem;

public class SubtitleView extends ImageView implements SettingsListener {
    private SubtitleRenderer renderer;

    private TextPaint textPaint;
    private int align;
    private SubtitleItem currentSubtitle;
    private int padding;

    public SubtitleView(Context context) {
        super(context);
        initPaint(context);
    }

    @SuppressWarnings("deprecation")
    private void initPaint(Context context) {
        textPaint = new TextPaint();
        String colorStr = "#FFB5B5B5";
        int color = Color.parseColor(colorStr);
        textPaint.setColor(color);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float fontSize = 22;
        fontSize = fontSize * dm.density;
        textPaint.setTextSize(fontSize);

        align = 0;

        float density = dm.density;
        padding = (int) (15 * density);
    }

    private void applySettings(SubtitleSettings settings) {
        textPaint.setColor(settings.getDisplayColor());
        textPaint.setTextSize(settings.getDisplayFontSize());
        align = settings.getSubtitleAlign();
        padding = settings.getDisplayPadding();
    }

    void registerSettings(SubtitleSettings settings) {
        // Settings are applied right away, so the view matches them without waiting for a change
        // callback.
        settings.addListener(this);
        applySettings(settings);
    }

    void setRenderer(SubtitleRenderer renderer) {
        this.renderer = renderer;
    }

    void setCurrentSubtitle(SubtitleItem current) {
        currentSubtitle = current;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A hidden view skips all drawing. With a null renderer, only the ImageView's own content
        // is drawn.
        if (getVisibility() != VISIBLE) {
            return;
        }
        super.onDraw(canvas);
        if (renderer != null) {
            renderer.drawSubtitle(canvas, currentSubtitle, textPaint, align, padding);
        }
    }

    @Override
    public void onSettingsChanged(SubtitleSettings settings) {
        applySettings(settings);
    }
}
