/*
 * Click handler for the open button of the base permission dialog when the listed permissions can
 * only be granted from settings. It closes that dialog, turns the raw list into a String array and
 * hands it to the helper's settings flow.
 */
package com.baidu.cloudenterprise.permission.view;

import android.view.View;

import java.util.List;

class OpenSettingsClickListener implements View.OnClickListener {
    final PermissionDialogActivity activity;
    final List deniedPermissions;

    OpenSettingsClickListener(PermissionDialogActivity activity, List deniedPermissions) {
        this.activity = activity;
        this.deniedPermissions = deniedPermissions;
    }

    @Override
    public void onClick(View view) {
        activity.dismissBasePermissionResultDialog();
        String[] permissionArray =
                (String[]) deniedPermissions.toArray(
                        new String[deniedPermissions.size()]);
        activity.mPermissionHelper.requestPermissionsBySetting(activity,
                permissionArray);
    }
}
