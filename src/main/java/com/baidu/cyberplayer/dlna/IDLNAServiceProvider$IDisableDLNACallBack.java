/*
 * Receives the outcome of disableDLNA as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$IDisableDLNACallBack {
    void onDisableDLNA(boolean success, int resultCode, String message);
}
