/*
 * Receives the outcome of pause as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$IPauseCallBack {
    void onPause(boolean success, int resultCode, String message);
}
