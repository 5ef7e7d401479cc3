/*
 * Dialog callbacks for the plugin download screen: confirming closes the owning progress activity,
 * while cancelling leaves it open and does nothing.
 */
package com.baidu.cloudenterprise.preview.video;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class PluginDownloadDialogListener implements DialogCtrListener {
    final VideoPluginDownloadProgressActivity activity;
    
    PluginDownloadDialogListener(VideoPluginDownloadProgressActivity act) {
        activity = act;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }

    @Override
    public void onCancel() {

    }
}
