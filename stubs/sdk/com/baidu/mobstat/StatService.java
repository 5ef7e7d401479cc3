package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the outside usage-statistics service: it keeps the channel and the page in front,
 * and sends nothing.
 */
public class StatService {

    private static String sChannel;
    private static String sResumedPage;

    public static void setAppChannel(String channel) {
        sChannel = channel;
    }

    public static void onResume(Context context) {
        sResumedPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(sResumedPage)) {
            sResumedPage = null;
        }
    }
}
