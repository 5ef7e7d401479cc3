/*
 * Callback that receives the player when a seek completes.
 */
package com.baidu.cyberplayer.core;

public interface SeekCompleteListener {
    public abstract void onSeekComplete(CyberPlayerCore dcplayer);
}
