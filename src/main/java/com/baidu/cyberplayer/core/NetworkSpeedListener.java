/*
 * Callback that receives the player and an int for network speed updates.
 */
package com.baidu.cyberplayer.core;

public interface NetworkSpeedListener {
    public abstract void onNetworkSpeedUpdate(CyberPlayerCore dcplayer, int i);
}
