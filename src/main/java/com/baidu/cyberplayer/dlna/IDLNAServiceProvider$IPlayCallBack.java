/*
 * Receives the outcome of play as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$IPlayCallBack {
    void onPlay(boolean success, int resultCode, String message);
}
