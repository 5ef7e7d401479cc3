/*
 * Restores the search screen after its popup closes: the button view the popup was opened from is
 * deselected and the fragment's reference to the single-choice menu is cleared.
 */
package com.baidu.cloudenterprise.sharefile;

import android.view.View;

import com.baidu.cloudenterprise.widget.BasePopupMenu;

/**
 * Popup弹出窗口消失时候的回调监听器
 */
class SearchPopupDismissListener implements BasePopupMenu.PopupWindowDismissListener {

    // Popup对应的外部fragment对象
    final SearchShareFileFragment fragment;

    // 按钮视图
    final View view;

    /**
     * Popup弹出窗口消失回调的构造方法，交给fragment对象来进行初始化
     *
     * @param fragment 该监听器对应的外部fragment对象
     * @param view 视图
     */
    SearchPopupDismissListener(SearchShareFileFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * 抽象方法 onDismiss()的实现
     */
    @Override
    public void onDismiss() {
        // popupwindow消失时候按钮状态设置为未选中
        view.setSelected(false);
        // Dropping the reference here means the fragment's field is null whenever this popup has
        // been dismissed.
        fragment.mSingleChoicePopupMenu = null;
    }
}
