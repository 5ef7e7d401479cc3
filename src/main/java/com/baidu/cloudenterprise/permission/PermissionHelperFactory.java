/*
 * Picks RuntimePermissionHelper on Android M and later and LegacyPermissionHelper below it; the
 * no-argument form passes a null callback, which both helpers check before each call.
 */
package com.baidu.cloudenterprise.permission;

import android.os.Build;

public class PermissionHelperFactory {

    public static IPermissionHelper createHelper(OnPermissionCallback callback) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new RuntimePermissionHelper(callback)
                : new LegacyPermissionHelper(callback);
    }

    public static IPermissionHelper createHelper() {
        return PermissionHelperFactory.createHelper(null);
    }
}
