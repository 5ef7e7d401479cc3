/*
 * Callback that receives the player and an int when P2P use is reported.
 */
package com.baidu.cyberplayer.core;

public interface P2pUsedListener {
    public abstract void onP2pUsed(CyberPlayerCore dcplayer, int i);
}
