/*
 * Dialog callback for the battery-optimization prompt built by PermissionPresenter: confirming
 * opens the system battery-optimization settings for the stored activity, and cancelling does
 * nothing, so the dialog just closes.
 */
package com.baidu.cloudenterprise.permission.request;

import android.app.Activity;

import com.baidu.cloudenterprise.permission.BatteryOptimizationSettings;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class BatteryOptimizationDialogListener implements DialogCtrListener {
    final PermissionPresenter presenter;
    final Activity activity;

    BatteryOptimizationDialogListener(PermissionPresenter presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        new BatteryOptimizationSettings().openSettings(activity);
    }

    @Override
    public void onCancel() {

    }
}
