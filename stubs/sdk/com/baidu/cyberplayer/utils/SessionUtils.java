package com.baidu.cyberplayer.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the video engine's session id: one random id per process.
 */
public class SessionUtils {

    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId(Context context) {
        return SESSION_ID;
    }
}
