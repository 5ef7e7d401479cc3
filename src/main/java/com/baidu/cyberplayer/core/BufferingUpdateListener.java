/*
 * Callback that receives the player and an int on each buffering update.
 */
package com.baidu.cyberplayer.core;

public interface BufferingUpdateListener {
    public abstract void onBufferingUpdate(CyberPlayerCore dcplayer, int i);
}
