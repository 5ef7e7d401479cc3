package com.baidu.cyberplayer.core;

/**
 * Called on message 5. arg1 and arg2 are passed in that order.
 */
public interface VideoSizeChangedListener {
    public abstract void onVideoSizeChanged(CyberPlayerCore dcplayer, int i, int j);
}
