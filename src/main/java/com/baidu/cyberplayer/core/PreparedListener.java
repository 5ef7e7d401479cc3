/*
 * Callback that receives the player once it is prepared.
 */
package com.baidu.cyberplayer.core;

public interface PreparedListener {
    public abstract void onPrepared(CyberPlayerCore dcplayer);
}
