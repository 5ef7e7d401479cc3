/*
 * Clears the anchor view's selected state when the popup menu tied to it is dismissed, so the view
 * stops looking highlighted once the menu closes.
 */
package com.baidu.cloudenterprise.transfer;

import android.view.View;

import com.baidu.cloudenterprise.widget.BasePopupMenu;

class ActionPopupDismissListener implements BasePopupMenu.PopupWindowDismissListener {
    final TransferListFragment fragment;
    final View anchorView;

    ActionPopupDismissListener(TransferListFragment transferListFragment, View view) {
        this.fragment = transferListFragment;
        this.anchorView = view;
    }

    @Override
    public void onDismiss() {
        anchorView.setSelected(false);
    }
}
