/*
 * Info callback that receives the player and two ints and returns a boolean.
 */
package com.baidu.cyberplayer.core;

public interface InfoListener {
    public abstract boolean onInfo(CyberPlayerCore dcplayer, int i, int j);
}
