/*
 * Receives the outcome of stop as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$IStopCallBack {
    void onStop(boolean success, int resultCode, String message);
}
