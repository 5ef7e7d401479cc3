/*
 * Callback that receives the player and a string holding the core's video stutter log.
 */
package com.baidu.cyberplayer.core;

public interface StutterLogListener {
    public abstract void onReportVideoStutterLogByCore(CyberPlayerCore dcplayer, String s);
}
