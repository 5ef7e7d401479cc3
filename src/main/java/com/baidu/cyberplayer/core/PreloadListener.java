/*
 * Preload callbacks for entering preload, loop count, progress and timeout, each receiving the
 * player.
 */
package com.baidu.cyberplayer.core;

public interface PreloadListener {
    public abstract void onIntoPreload(CyberPlayerCore dcplayer, int i);

    public abstract void onPreloadLoopTimes(CyberPlayerCore dcplayer, int i);

    public abstract void onPreloadProgress(CyberPlayerCore dcplayer, int i);

    public abstract void onPreloadTimeout(CyberPlayerCore dcplayer);
}
