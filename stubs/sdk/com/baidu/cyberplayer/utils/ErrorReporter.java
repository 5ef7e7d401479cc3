package com.baidu.cyberplayer.utils;

/**
 * Stand-in for the video engine's crash reporter: logs the exception, sends nothing.
 */
public class ErrorReporter {

    public static void report(Throwable t) {
        Logger.warn("ErrorReporter", "reported", t);
    }
}
