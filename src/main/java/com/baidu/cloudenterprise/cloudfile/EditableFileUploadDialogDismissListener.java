/*
 * Click handler that dismisses the fragment's upload dialog when one exists. With no dialog the
 * click does nothing, and the field itself is not cleared.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

/**
 * Deal with upload dialog.
 */
class EditableFileUploadDialogDismissListener implements View.OnClickListener {

    final EditableFileFragment fragment;

    EditableFileUploadDialogDismissListener(EditableFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.mUploadDialog != null) {
            fragment.mUploadDialog.dismiss();
        }
    }
}
