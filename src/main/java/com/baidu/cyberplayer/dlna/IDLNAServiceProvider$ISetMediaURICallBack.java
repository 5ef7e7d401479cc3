/*
 * Receives the outcome of setMediaURI as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$ISetMediaURICallBack {
    void onSetMediaURI(boolean success, int resultCode, String message);
}
