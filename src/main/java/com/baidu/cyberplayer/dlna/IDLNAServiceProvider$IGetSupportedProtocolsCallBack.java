/*
 * Receives the outcome of getSupportedProtocols, with the protocols as one String.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$IGetSupportedProtocolsCallBack {
    void onGetSupportedProtocols(boolean success, String protocols, int resultCode, String message);
}
