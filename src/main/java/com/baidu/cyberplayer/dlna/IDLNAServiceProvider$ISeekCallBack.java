/*
 * Receives the outcome of seek as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$ISeekCallBack {
    void onSeek(boolean success, int resultCode, String message);
}
