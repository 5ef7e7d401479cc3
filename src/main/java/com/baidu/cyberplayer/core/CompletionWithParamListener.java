/*
 * Completion callback that also receives an int from the player.
 */
package com.baidu.cyberplayer.core;

public interface CompletionWithParamListener {
    public abstract void onCompletionWithParam(CyberPlayerCore dcplayer, int i);
}
