/*
 * Cancel button of the create-folder dialog: it dismisses the helper's dialog and forgets it.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class CreateFolderCancelListener implements View.OnClickListener {

    final CreateFolderHelper helper;

    CreateFolderCancelListener(CreateFolderHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        if (helper.loadingDialog != null) {
            helper.loadingDialog.dismiss();
            // Clearing the reference makes the next showCreateFolderDialog build a new dialog
            // instead of reusing the dismissed one.
            helper.loadingDialog = null;
        }

    }

}
