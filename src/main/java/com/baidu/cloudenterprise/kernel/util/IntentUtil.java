package com.baidu.cloudenterprise.kernel.util;

import android.content.Intent;

/**
 * Reads intent extras without letting a bad extra bundle crash the caller.
 */
public class IntentUtil {

    /**
     * Returns the int extra under name, or defaultValue when the intent is null, the extra is
     * missing, or the extras cannot be read (for example a class the receiver cannot unparcel).
     */
    public static int getIntExtraSafely(Intent intent, String name, int defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
