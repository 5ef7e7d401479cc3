/*
 * When the share-file popup closes, deselects the button view it was opened from and nulls the
 * fragment's single-choice menu field, in the same way as the search screen's listener.
 */
package com.baidu.cloudenterprise.sharefile;

import android.view.View;

import com.baidu.cloudenterprise.widget.BasePopupMenu;

class ShareFilePopupDismissListener
        implements BasePopupMenu.PopupWindowDismissListener {

    final ShareFileFragment fragment;

    final View view;

    ShareFilePopupDismissListener(ShareFileFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onDismiss() {
        // popupwindow消失时候按钮状态设置为未选中
        view.setSelected(false);
        fragment.mSingleChoicePopupMenu = null;
    }

};
