/*
 * Reacts to the update dialog closing: for a forced update, any dismissal of the dialog ends the
 * application.
 */
package com.baidu.cloudenterprise.versionupdate;

import android.content.DialogInterface;

import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;

class UpdateDismissListener implements DialogInterface.OnDismissListener {
    final VersionUpdateManager manager;
    final Version version;

    UpdateDismissListener(VersionUpdateManager updateManager, Version newVersion) {
        this.manager = updateManager;
        this.version = newVersion;
    }

    /**
     * forceUpdate equal to 1 marks a forced update; any other value lets the dialog close with no
     * further effect.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        //如果是强制升级，在取消升级窗口的时候，直接关闭应用
        if (version.forceUpdate == 1) {
            BaseActivity.closeApplication();
        }
    }
}
