/*
 * Receives the outcome of selectServerDevice as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$ISelectServerDeviceCallBack {
    void onSelectServerDevice(boolean success, int resultCode, String message);
}
