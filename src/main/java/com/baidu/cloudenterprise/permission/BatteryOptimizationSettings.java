package com.baidu.cloudenterprise.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings screens the permission flow sends the user to (battery optimization;
 * this app's details, where its permissions are switched) and tells whether the manifest asks for
 * a permission at all.
 */
public class BatteryOptimizationSettings {

    /** Opens the battery optimization list, where the user can exempt this app. */
    public void openSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /** Opens this app's details screen; the result comes back to the activity under requestCode. */
    public void openSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /** True when the app's manifest has a uses-permission for the permission. */
    public boolean isDeclaredInManifest(String permission, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: nothing is declared
        }
        return false;
    }
}
