package com.baidu.cyberplayer.subtitle.utils;

/**
 * Stand-in for the video engine's subtitle download callback: success and the file path, or the
 * reason it failed.
 */
public interface DownFinishCallback {

    void onDownFinished(boolean success, String pathOrMessage);
}
