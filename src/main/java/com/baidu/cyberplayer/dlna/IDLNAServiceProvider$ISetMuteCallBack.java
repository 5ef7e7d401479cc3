/*
 * Receives the outcome of setMuteStat as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$ISetMuteCallBack {
    void onSetMute(boolean success, int resultCode, String message);
}
