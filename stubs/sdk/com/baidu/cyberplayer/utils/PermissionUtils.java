package com.baidu.cyberplayer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the video engine's permission check: logs a permission the app was not granted.
 */
public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        boolean granted = context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Logger.warn("PermissionUtils", "missing permission " + permission);
        }
        return granted;
    }
}
