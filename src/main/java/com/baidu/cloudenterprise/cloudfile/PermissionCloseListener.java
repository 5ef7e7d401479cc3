/*
 * Close-button listener that finishes the permission description activity.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class PermissionCloseListener implements View.OnClickListener {

    final PermissionDescriptionActivity activity;

    PermissionCloseListener(PermissionDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
