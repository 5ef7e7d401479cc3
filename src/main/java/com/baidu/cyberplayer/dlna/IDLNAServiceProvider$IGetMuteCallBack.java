/*
 * Receives the outcome of getMuteStat, including the current mute flag.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$IGetMuteCallBack {
    void onGetMute(boolean success, boolean mute, int resultCode, String message);
}
