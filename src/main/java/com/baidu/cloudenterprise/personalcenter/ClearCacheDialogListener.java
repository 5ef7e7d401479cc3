/*
 * Confirm handler for the clear-cache dialog: confirming calls
 * PersonalSettingsActivity.clearCache, and cancelling leaves everything as it was.
 */
package com.baidu.cloudenterprise.personalcenter;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class ClearCacheDialogListener implements DialogCtrListener {

    final PersonalSettingsActivity activity;

    ClearCacheDialogListener(PersonalSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.clearCache();
    }

    @Override
    public void onCancel() {
        // do nothing 
    }

}
