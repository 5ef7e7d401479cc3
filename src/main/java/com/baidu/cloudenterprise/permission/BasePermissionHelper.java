/*
 * Shared permission checks for the two helper variants: it holds the callback passed in by the
 * factory and a BatteryOptimizationSettings used to open the settings screen with request code 2.
 * getGrantedPermissions and hasAllPermissions are both built on isPermissionGranted, so a subclass
 * that overrides it, as LegacyPermissionHelper does, changes what both of them return.
 */
package com.baidu.cloudenterprise.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePermissionHelper implements IPermissionHelper {
    /**
     * Subclasses also use this object to ask whether a permission is declared in the manifest
     * before reporting on it.
     */
    protected BatteryOptimizationSettings dialog;
    protected OnPermissionCallback callback;

    public BasePermissionHelper(@NonNull OnPermissionCallback callback) {
        this.callback = callback;
        dialog = new BatteryOptimizationSettings();
    }

    // true when the permission has not been granted yet
    public boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        boolean isGranted = ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
        return isGranted;
    }

    /**
     * Keeps, in input order, each permission for which isPermissionGranted is true, that is, each
     * one still not granted; an empty input gives an empty array.
     */
    @Override
    public String[] getGrantedPermissions(@NonNull Context context, @NonNull String[] permissions) {
        List<String> grantedPermissions = new ArrayList<>();
        if (permissions.length != 0) {
            for (String grantedPermission : permissions) {
                if (isPermissionGranted(context, grantedPermission)) {
                    grantedPermissions.add(grantedPermission);
                }
            }
        }

        return grantedPermissions.toArray(new String[grantedPermissions.size()]);
    }

    @Override
    public boolean shouldShowRationale(@NonNull Activity activity, @NonNull String permission) {
        boolean result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        return result;
    }

    /**
     * Returns false at the first permission that isPermissionGranted reports as not granted; an
     * empty array returns true.
     */
    @Override
    public boolean hasAllPermissions(@NonNull Context context, @NonNull String[] permissions) {
        boolean accept = true;
        for (String permission : permissions) {
            if (isPermissionGranted(context, permission)) {
                accept = false;
                break;
            }
        }

        return accept;
    }

    // request code 2 is handled in handleSettingResult
    protected void showSettingDialog(@NonNull Activity activity) {
        dialog.openSettings(activity, 2);
    }
}
