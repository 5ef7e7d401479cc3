package com.baidu.cyberplayer.utils;

/**
 * Stand-in for the video engine's subtitle controller interface.
 */
public interface SubtitleControl {

    /** Receives the cue to show now, or null for none. */
    interface SubtitleListener {
        void onSubtitle(SubtitleItem item);
    }

    void start(String uri);

    void release();

    void seekTo(int timeMs);

    void setListener(SubtitleListener listener);
}
