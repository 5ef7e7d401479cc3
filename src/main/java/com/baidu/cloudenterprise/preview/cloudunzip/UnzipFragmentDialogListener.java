/*
 * Dialog callback bound to an UnzipFileListFragment whose cancel and confirm handlers take no
 * action, so neither button changes the fragment.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class UnzipFragmentDialogListener
    implements DialogCtrListener {
    final UnzipFileListFragment fragment;

    UnzipFragmentDialogListener(UnzipFileListFragment unzipfilelistfragment) {
        fragment = unzipfilelistfragment;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
    }
}
