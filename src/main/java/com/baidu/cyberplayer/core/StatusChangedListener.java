/*
 * Callback that receives the player and an int on a status change.
 */
package com.baidu.cyberplayer.core;

public interface StatusChangedListener {
    public abstract void onStatusChanged(CyberPlayerCore dcplayer, int i);
}
