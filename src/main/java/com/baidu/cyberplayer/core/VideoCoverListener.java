package com.baidu.cyberplayer.core;

/**
 * Delivered through CoverHandler on message 10000. No player argument is passed.
 */
public interface VideoCoverListener {
    public abstract void onGetVideoCover(String s);
}
