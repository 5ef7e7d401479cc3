/*
 * Runs when the single-choice popup menu closes: it clears the selected look of the view that
 * anchored the menu and drops the fragment's reference to the menu.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.widget.BasePopupMenu.PopupWindowDismissListener;

class CloudFileMenuDismissListener implements PopupWindowDismissListener {

    final CloudFileFragment fragment;
    final View anchorView;

    CloudFileMenuDismissListener(CloudFileFragment fragment, View anchorView) {
        this.fragment = fragment;
        this.anchorView = anchorView;
    }

    @Override
    public void onDismiss() {
        anchorView.setSelected(false);
        // Setting the field to null marks that no single-choice menu is open.
        fragment.mSingleChoicePopupMenu = null;
    }

}
