/*
 * Receives the outcome of enableDLNA as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$IEnableDLNACallBack {
    void onEnableDLNA(boolean success, int resultCode, String message);
}
