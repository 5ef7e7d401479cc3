/*
 * Click listener that closes the dialog held in the given CloudFileVideoDownloadHelper, so that
 * helper's dialog field must be set before any click arrives.
 */
package com.baidu.cloudenterprise.transfer;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final CloudFileVideoDownloadHelper helper;

    DismissDialogClickListener(CloudFileVideoDownloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.dialog.dismiss();
    }
}
