/*
 * Callback that receives the player and an int for the playing buffer cache.
 */
package com.baidu.cyberplayer.core;

public interface PlayingBufferCacheListener {
    public abstract void onPlayingBufferCache(CyberPlayerCore dcplayer, int i);
}
