/*
 * Receives the outcome of setMediaMetaData as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$ISetMediaMetaDataCallBack {
    void onSetMediaMetaData(boolean success, int resultCode, String message);
}
