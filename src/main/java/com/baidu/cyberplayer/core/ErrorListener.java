/*
 * Error callback that receives the player and two ints and returns a boolean.
 */
package com.baidu.cyberplayer.core;

public interface ErrorListener {
    public abstract boolean onError(CyberPlayerCore dcplayer, int i, int j);
}
