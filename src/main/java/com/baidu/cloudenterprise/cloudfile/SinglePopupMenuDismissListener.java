/*
 * When the single-choice popup menu closes, unselects its anchor view and clears the fragment's
 * mSingleChoicePopupMenu reference.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.widget.BasePopupMenu.PopupWindowDismissListener;

class SinglePopupMenuDismissListener implements PopupWindowDismissListener {
    final SearchCloudFileFragment fragment;
    final View view;
    
    SinglePopupMenuDismissListener(final SearchCloudFileFragment fragment, final View view) {
        this.fragment = fragment;
        this.view = view;
    }
    
    @Override
    public void onDismiss() {
        view.setSelected(false);
        fragment.mSingleChoicePopupMenu = null;
    }
}
