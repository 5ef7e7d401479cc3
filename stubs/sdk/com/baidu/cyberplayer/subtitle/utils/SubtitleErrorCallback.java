package com.baidu.cyberplayer.subtitle.utils;

/**
 * Stand-in for the video engine's subtitle error callback.
 */
public interface SubtitleErrorCallback {

    void onSubtitleError(String uri, int errorCode, String errorMsg);
}
