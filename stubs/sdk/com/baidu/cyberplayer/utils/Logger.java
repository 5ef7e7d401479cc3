/*
 * Each method carries a threshold, 0 for verbose up to 5 for severe; android.util.Log gets the
 * message only while the level from setLevel is at most it.
 */
package com.baidu.cyberplayer.utils;

import android.util.Log;

/**
 * Stand-in for the video engine's log helper: writes to the Android log at or above the level set
 * with {@link #setLevel} (0 verbose ... 5 nothing but severe, as the engine's levels run).
 */
public class Logger {

    private static volatile int level = 0;

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    private static void log(int priority, int minLevel, String tag, String msg, Throwable t) {
        if (level > minLevel) {
            return;
        }
        Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t));
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, 0, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, 1, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, 2, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, 3, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        log(Log.WARN, 3, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, 4, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, 4, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void severe(String tag, String msg) {
        log(Log.ASSERT, 5, tag, msg, null);
    }
}
