/*
 * Links the update dialog's buttons to the download. Confirming asks the manager to start
 * downloading the chosen version with a new UpdateHandler, and cancelling does nothing.
 */
package com.baidu.cloudenterprise.versionupdate;

import android.app.Activity;

import com.baidu.cloudenterprise.versionupdate.io.model.Version;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

/** 版本更新的dialog监听事件；*/
class UpdateDialogListener implements DialogCtrListener {
    final VersionUpdateManager manager;
    final Activity activity;
    final Version version;

    UpdateDialogListener(VersionUpdateManager updateManager, Activity fromActivity, Version newVersion) {
        this.manager = updateManager;
        this.activity = fromActivity;
        this.version = newVersion;
    }

    @Override
    public void onConfirm() {
        // startDownload returns at once while a download is already running, so repeated confirms
        // start only one download.
        manager.startDownload(activity, version, new UpdateHandler(manager));
    }

    @Override
    public void onCancel() {
    }
}
