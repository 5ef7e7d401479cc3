/*
 * Helper for Android M and later, where permissions are asked at runtime. requestPermissions
 * reports declared, already granted permissions at once and sends the rest to the system under
 * request code 1; the activity must pass the answer to onRequestPermissionsResult, which sorts it
 * into granted, declined and really declined. requestPermissionsBySetting stores the permissions
 * in pendingPermissions and opens settings under request code 2, and handleSettingResult rechecks
 * that list when the activity forwards the return.
 */
package com.baidu.cloudenterprise.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimePermissionHelper extends BasePermissionHelper {
    /**
     * Filled by requestPermissionsBySetting or setPendingPermissions and read by
     * handleSettingResult; nothing clears it after a result, so a later settings return reports
     * the same list again.
     */
    private List<String> pendingPermissions = new ArrayList();

    public RuntimePermissionHelper(@NonNull OnPermissionCallback callback) {
        super(callback);
    }

    @Override
    public void requestPermissionsBySetting(@NonNull Activity activity, @NonNull String[] permissions) {
        if (callback != null) {
            callback.onClearCatch();
        }
        // Clearing first makes the list hold only this call's permissions, in the given order.
        pendingPermissions.clear();
        pendingPermissions.addAll(Arrays.asList(permissions));
        showSettingDialog(activity);
    }

    @Override
    public void setPendingPermissions(@NonNull String[] permissions) {
        pendingPermissions.clear();
        // A null array leaves the list empty, so the next handleSettingResult reports no
        // permissions.
        if (permissions != null) {
            pendingPermissions.addAll(Arrays.asList(permissions));
        }
    }

    @Override
    public void handleSettingResult(@NonNull Activity activity, int requestCode) {
        // Each pending permission is rechecked on return: not declared gives
        // onNoPermissionInManifest, granted gives onPermissionGranted, and a still-missing one is
        // split by shouldShowRationale into declined or really declined. Without a callback the
        // loop is skipped.
        if (requestCode == 2) {
            if (callback != null) {
                callback.onClearCatch();
                for (String pendingPermission : pendingPermissions) {
                    if (dialog.isDeclaredInManifest(pendingPermission, activity)) {
                        if (isPermissionGranted(activity, pendingPermission)) {
                            if (!shouldShowRationale(activity, pendingPermission)) {
                                callback.onPermissionReallyDeclined(new String[] {pendingPermission});
                            } else {
                                callback.onPermissionDeclined(new String[] {pendingPermission});
                            }
                        } else {
                            callback.onPermissionGranted(new String[] {pendingPermission});
                        }
                    } else {
                        callback.onNoPermissionInManifest(new String[] {pendingPermission});
                    }
                }
            }
        }
        // onRequestDoneBySetting fires for any request code, not only 2.
        if (callback != null) {
            callback.onRequestDoneBySetting();
        }
    }

    @Override
    public void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        if (callback != null) {
            callback.onClearCatch();
        }
        requestRuntimePermissions(activity, permissions);
    }

    private void requestRuntimePermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        List<String> requestPermissions = new ArrayList<>();
        // Declared but missing permissions are collected for the system request; declared, already
        // granted ones are reported as pre-granted and undeclared ones as missing from the
        // manifest, each in its own one-element callback.
        for (String permission : permissions) {
            if (dialog.isDeclaredInManifest(permission, activity)) {
                if (isPermissionGranted(activity, permission)) {
                    requestPermissions.add(permission);
                } else if (callback != null) {
                    callback.onPermissionPreGranted(new String[] {permission});
                }
            } else if (callback != null) {
                callback.onNoPermissionInManifest(new String[] {permission});
            }
        }
        // If nothing needs asking, the round ends here with onRequestDoneByApi; otherwise that
        // call comes from onRequestPermissionsResult once the system answers.
        if (!requestPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, (String[]) requestPermissions.toArray(new String[requestPermissions.size()]), 1);
        } else if (callback != null) {
            callback.onRequestDoneByApi();
        }
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches requestRuntimePermissions; for other codes only
        // onRequestDoneByApi is sent.
        if (requestCode == 1) {
            if (allGranted(grantResults)) {
                if (callback != null) {
                    callback.onPermissionGranted(permissions);
                }
            } else {
                // When not all were granted, the current state is read again instead of
                // grantResults: getGrantedPermissions returns the ones still missing, and the loop
                // below collects those now granted.
                String[] grantedPermissions = getGrantedPermissions(activity, permissions);
                List<String> newlyGrantedPermissions = new ArrayList<>();
                for (String permission : permissions) {
                    if (permission != null && !isPermissionGranted(activity, permission)) {
                        newlyGrantedPermissions.add(permission);
                    }
                }
                List<String> forceDeclinedPermissions = new ArrayList();
                List<String> kindlyDeclinedPermissions = new ArrayList();
                // A missing permission with no rationale to show goes to
                // onPermissionReallyDeclined, one with a rationale to onPermissionDeclined.
                // Example: CAMERA granted and SEND_SMS refused with no rationale gives
                // onPermissionGranted([CAMERA]), onPermissionDeclined([]) and
                // onPermissionReallyDeclined([SEND_SMS]).
                for (String grantedPermission : grantedPermissions) {
                    if (grantedPermission != null) {
                        if (!shouldShowRationale(activity, grantedPermission)) {
                            forceDeclinedPermissions.add(grantedPermission);
                        } else {
                            kindlyDeclinedPermissions.add(grantedPermission);
                        }
                    }
                }
                if (callback != null) {
                    if (!newlyGrantedPermissions.isEmpty()) {
                        callback.onPermissionGranted(newlyGrantedPermissions.toArray(new String[newlyGrantedPermissions.size()]));
                    }
                    // Both declined callbacks are sent even when their arrays are empty; only
                    // onPermissionGranted is skipped when empty.
                    callback.onPermissionDeclined(kindlyDeclinedPermissions.toArray(new String[kindlyDeclinedPermissions.size()]));
                    callback.onPermissionReallyDeclined(forceDeclinedPermissions.toArray(new String[forceDeclinedPermissions.size()]));
                }
            }
        }
        if (callback != null) {
            callback.onRequestDoneByApi();
        }
    }

    private boolean allGranted(int[] grantResults) {
        // An empty grantResults array counts as not all granted, so the partial branch rechecks
        // the live state.
        boolean isAllGranted = false;
        if (grantResults.length >= 1) {
            isAllGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
        }
        return isAllGranted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean isBatteryOptimizationIgnored(@NonNull Context context) {
        boolean isBatteryOptimizationIgnored = false;
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The factory creates this class only on M or later, matching the API 23 requirement of
        // isIgnoringBatteryOptimizations.
        isBatteryOptimizationIgnored = manager.isIgnoringBatteryOptimizations(context.getPackageName());
        return isBatteryOptimizationIgnored;
    }

}
