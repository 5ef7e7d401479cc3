/*
 * Callback that receives the player and a string for log reports.
 */
package com.baidu.cyberplayer.core;

public interface LogReportListener {
    public abstract void onLogReport(CyberPlayerCore dcplayer, String s);
}
