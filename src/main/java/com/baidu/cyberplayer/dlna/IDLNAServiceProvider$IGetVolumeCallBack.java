/*
 * Receives the outcome of getVolume, including the volume as an int.
 */
package com.baidu.cyberplayer.dlna;

public interface IDLNAServiceProvider$IGetVolumeCallBack {
    void onGetVolume(boolean success, int volume, int resultCode, String message);
}
