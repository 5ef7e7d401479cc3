/*
 * Resets the anchor view's selected state when the member-permission popup menu is dismissed, so
 * the anchor does not stay highlighted after the menu closes.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.widget.BasePopupMenu;

class MemberPermissionPopupListener implements BasePopupMenu.PopupWindowDismissListener {

    final EditMemberPermissionListActivity activity;
    final View anchorView;

    MemberPermissionPopupListener(EditMemberPermissionListActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    @Override
    public void onDismiss() {
        anchorView.setSelected(false);
    }
}
