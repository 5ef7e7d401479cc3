/*
 * Callback that receives the player and a string for each keyframe.
 */
package com.baidu.cyberplayer.core;

public interface KeyframeListener {
    public abstract void onGetKeyframe(CyberPlayerCore dcplayer, String s);
}
