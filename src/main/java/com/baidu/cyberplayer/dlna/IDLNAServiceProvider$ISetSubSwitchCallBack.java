/*
 * Receives the outcome of setSubSwitch as a success flag, code and message.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$ISetSubSwitchCallBack {
    void onSetSubSwitch(boolean success, int resultCode, String message);
}
