/*
 * Callback that receives the player when playback completes.
 */
package com.baidu.cyberplayer.core;

public interface CompletionListener {
    public abstract void onCompletion(CyberPlayerCore dcplayer);
}
