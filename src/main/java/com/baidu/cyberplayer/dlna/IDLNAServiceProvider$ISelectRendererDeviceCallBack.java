/*
 * Receives the outcome of selectRenderDevice as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$ISelectRendererDeviceCallBack {
    void onSelectRenderDevice(boolean success, int resultCode, String message);
}
