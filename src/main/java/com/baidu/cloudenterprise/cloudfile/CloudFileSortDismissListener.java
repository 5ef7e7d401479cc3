/*
 * Drops the fragment's reference to the sort popup once that popup is dismissed, so the fragment
 * can tell no sort menu is open.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.widget.PopupWindow;

class CloudFileSortDismissListener implements PopupWindow.OnDismissListener {

    final CloudFileFragment fragment;

    CloudFileSortDismissListener(CloudFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.mSortPopupMenu = null;
    }

}
