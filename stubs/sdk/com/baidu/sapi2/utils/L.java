package com.baidu.sapi2.utils;

import android.util.Log;

/**
 * Stand-in for the outside sign-in SDK: its log helper.
 */
public class L {

    private static final String TAG = "sapi";

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
