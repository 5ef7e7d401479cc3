/*
 * Receives the outcome of setVolume as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$ISetVolumeCallBack {
    void onSetVolume(boolean success, int resultCode, String message);
}
