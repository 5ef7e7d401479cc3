/*
 * Helper chosen below Android M, where permissions are settled at install time. It overrides
 * isPermissionGranted to always return false, so every inherited check treats each permission as
 * granted, requestPermissions reports declared ones as pre-granted without asking the system, and
 * pending lists and permission results are ignored.
 */
package com.baidu.cloudenterprise.permission;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

public class LegacyPermissionHelper extends BasePermissionHelper {

    public LegacyPermissionHelper(@NonNull OnPermissionCallback callback) {
        super(callback);
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Do nothing
    }

    @Override
    public void requestPermissionsBySetting(@NonNull Activity activity, @NonNull String[] permissions) {
        showSettingDialog(activity);
    }

    @Override
    public void setPendingPermissions(@NonNull String[] permissions) {
        // Do nothing
    }

    @Override
    public void handleSettingResult(@NonNull Activity activity, int requestCode) {
        // Only request code 2, the one showSettingDialog passes, reports completion; other codes
        // produce no callback.
        if (requestCode == 2) {
            if (callback != null) {
                callback.onRequestDoneBySetting();
            }
        }
    }

    @Override
    public void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        if (callback != null) {
            callback.onClearCatch();
        }
        // Each permission gets its own one-element callback; since isPermissionGranted is always
        // false here, the onPermissionDeclined branch never runs, and onRequestDoneByApi follows
        // all of them synchronously.
        for (String permission : permissions) {
            if (dialog.isDeclaredInManifest(permission, activity)) {
                if (isPermissionGranted(activity, permission)) {
                    if (callback != null) {
                        callback.onPermissionDeclined(new String[] {permission});
                    }
                } else if (callback != null) {
                    callback.onPermissionPreGranted(new String[] {permission});
                }
            } else if (callback != null) {
                callback.onNoPermissionInManifest(new String[] {permission});
            }
        }
        if (callback != null) {
            callback.onRequestDoneByApi();
        }
    }

    @Override
    public boolean isBatteryOptimizationIgnored(@NonNull Context context) {
        // Reports true without querying PowerManager, whose ignore check needs API 23.
        return true;
    }

    @Override
    public boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        return false;
    }

}
