/*
 * Popup-menu dismiss callback that clears the selected state of the anchor view given at
 * construction, so that view no longer shows as selected once the menu closes.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.view.View;

import com.baidu.cloudenterprise.widget.BasePopupMenu;

class UnzipPopupDismissListener implements BasePopupMenu.PopupWindowDismissListener {
    final UnzipFileListFragment fragment;
    final View anchorView;

    UnzipPopupDismissListener(UnzipFileListFragment cunzipfilelistfragment, View view) {
        fragment = cunzipfilelistfragment;
        anchorView = view;
    }

    @Override
    public void onDismiss() {
        anchorView.setSelected(false);
    }

}
