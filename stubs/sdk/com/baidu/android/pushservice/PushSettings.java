package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the outside push SDK's settings: it keeps the debug-mode flag the app sets and
 * nothing else.
 */
public class PushSettings {

    private static boolean debugMode;

    public static void enableDebugMode(Context context, boolean enabled) {
        debugMode = enabled;
    }

    /** Whether the app last turned debug mode on (for tests). */
    public static boolean isDebugMode() {
        return debugMode;
    }
}
