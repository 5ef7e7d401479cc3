package com.baidu.cyberplayer.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the video engine's own control bar: it keeps the player it drives, the maximum,
 * the position and the cached position, and shows or hides itself. (The app draws its own
 * controls and sets none of these.)
 */
public class BMediaController extends FrameLayout {

    /** The player calls a control bar may make. */
    public interface VideoViewControl {
        void start();

        void pause();

        void resume();

        void seekTo(double seconds);

        int getCurrentPosition();

        boolean isPlaying();
    }

    private VideoViewControl player;
    private PlaybackController.PlayStatus status = PlaybackController.PlayStatus.PLAYER_IDLE;
    private boolean dragging;
    private int max;
    private int progress;
    private int cache;

    public BMediaController(Context context) {
        super(context);
    }

    public BMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaPlayerControl(VideoViewControl control) {
        player = control;
    }

    public boolean hasVideoView() {
        return player != null;
    }

    public void UpdateUI(PlaybackController.PlayStatus playStatus) {
        status = playStatus;
    }

    public boolean getIsDragging() {
        return dragging;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setCache(int cache) {
        this.cache = cache;
    }
}
