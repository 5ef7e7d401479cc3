package com.baidu.cyberplayer.media.ffmpeg;

import android.util.Base64;

/**
 * Stand-in for the video engine's Base64 helper; flags as android.util.Base64 takes them.
 */
public class Base64Encoder {

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
