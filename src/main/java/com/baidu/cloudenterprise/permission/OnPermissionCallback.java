/*
 * Receives a helper's per-permission outcomes, each as a String array, plus onClearCatch at the
 * start of a request round and onRequestDoneByApi or onRequestDoneBySetting when that round ends.
 */
package com.baidu.cloudenterprise.permission;

public interface OnPermissionCallback {
    public void onPermissionGranted(String[] permissionNames);

    public void onPermissionPreGranted(String[] permissionNames);

    public void onPermissionDeclined(String[] permissionNames);

    public void onPermissionReallyDeclined(String[] permissionNames);

    public void onNoPermissionInManifest(String[] permissionNames);

    public void onRequestDoneBySetting();

    public void onRequestDoneByApi();

    public void onClearCatch();
}
