/*
 * Callback that receives the player and a string when the first frame shows.
 */
package com.baidu.cyberplayer.core;

public interface FirstFrameListener {
    public abstract void onFirstFrameShow(CyberPlayerCore dcplayer, String s);
}
