/*
 * Callbacks for the delete confirmation dialog: confirming calls the fragment's
 * sendRequestDelFile, while cancelling changes nothing.
 */
package com.baidu.cloudenterprise.preview.image;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class FooterDeleteDialogListener implements DialogCtrListener {
    final ImageFooterToolsBarFragment fragment;

    FooterDeleteDialogListener(ImageFooterToolsBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        // nothing to do
    }

    @Override
    public void onConfirm() {
        fragment.sendRequestDelFile();
    }
}
