package com.baidu.sapi2.utils;

import android.content.Context;

/**
 * Stand-in for the outside sign-in SDK: its small view helpers.
 */
public class SapiUtils {

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
