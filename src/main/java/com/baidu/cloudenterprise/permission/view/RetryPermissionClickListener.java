/*
 * Click handler for the open button of the base permission dialog when some permissions can still
 * be asked. It closes the dialog, converts the raw list to a String array and has the helper
 * request those permissions again.
 */
package com.baidu.cloudenterprise.permission.view;

import android.view.View;

import java.util.List;

class RetryPermissionClickListener implements View.OnClickListener {
    final PermissionDialogActivity activity;
    final List deniedPermissions;

    RetryPermissionClickListener(PermissionDialogActivity activity, List deniedPermissions) {
        this.activity = activity;
        this.deniedPermissions = deniedPermissions;
    }

    @Override
    public void onClick(View view) {
        activity.dismissBasePermissionResultDialog();
        String[] permissionArray =
                (String[]) deniedPermissions.toArray(
                        new String[deniedPermissions.size()]);
        activity.mPermissionHelper.requestPermissions(activity, permissionArray);
    }
}
