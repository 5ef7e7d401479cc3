package com.baidu.cyberplayer.core;

/**
 * Called on message 43 with arg1 as the value.
 */
public interface VideoTransStateListener {
    public abstract void onVideoTransState(CyberPlayerCore dcplayer, int i);
}
