/*
 * Contract for a permission helper: requests go out through requestPermissions or
 * requestPermissionsBySetting, and the activity must forward its permission and settings results
 * to onRequestPermissionsResult and handleSettingResult so that outcomes reach the callback.
 */
package com.baidu.cloudenterprise.permission;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

public interface IPermissionHelper {

    public void requestPermissionsBySetting(@NonNull Activity activity, @NonNull String[] permissions);

    /**
     * In the runtime helper this replaces the list that a later handleSettingResult reports on, as
     * requestPermissionsBySetting also does.
     */
    public void setPendingPermissions(@NonNull String[] permissions);

    public void handleSettingResult(@NonNull Activity activity, int requestCode);

    public void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions);

    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    public boolean isBatteryOptimizationIgnored(@NonNull Context context);

    public String[] getGrantedPermissions(@NonNull Context context, @NonNull String[] permissions);

    public boolean shouldShowRationale(@NonNull Activity activity, @NonNull String permission);

    public boolean hasAllPermissions(@NonNull Context context, @NonNull String[] permissions);
}
