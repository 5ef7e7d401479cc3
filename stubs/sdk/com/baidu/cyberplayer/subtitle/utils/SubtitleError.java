package com.baidu.cyberplayer.subtitle.utils;

import android.content.Context;

import com.baidu.cyberplayer.utils.Logger;

/**
 * Stand-in for the video engine's subtitle error: a code (3001 init, 3002 bad argument, 3003
 * parse, 3004 position, 3005 style, 3006 no network, 3007 download, 3013 directory) and a message,
 * handed to the caller's callback.
 */
public class SubtitleError {

    public int errorCode;
    public String errorMsg;

    public SubtitleError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static void notifyErrorOccurred(Context context, String uri, SubtitleErrorCallback callback,
            int errorCode, String errorMsg) {
        Logger.warn("Subtitle", "error " + errorCode + " " + errorMsg + " " + uri);
        if (callback != null) {
            callback.onSubtitleError(uri, errorCode, errorMsg);
        }
    }
}
