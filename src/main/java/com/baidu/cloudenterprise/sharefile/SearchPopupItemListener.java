package com.baidu.cloudenterprise.sharefile;

import android.database.Cursor;
import android.view.View;

import com.baidu.cloudenterprise.kernel.util.Callback;

/**
 *
 * PopUp 列表的每项被点击触发的点击事件
 * 将点击的视图、位置与 cursor 数据交给外层fragment处理
*/

class SearchPopupItemListener implements Callback {

    final SearchShareFileFragment fragment;

    // 按钮视图
    final View view;

    /**
     * 位置
     */
    final int position;

    /**
     * 列表中对应的索引值
     */
    final int index;

    // 对应的Cursor数据
    final Cursor cursor;

    /**
     * Popup的列表项对应的点击事件的监听器的构造方法，交给外部fragment来进行初始化
     *
     * @param fragment 外部的fragment
     * @param view 被点击的视图
     * @param position 位置
     * @param index 所在列表中的索引值
     * @param cursor cursor数据
     */
    SearchPopupItemListener(SearchShareFileFragment fragment,View view, int position, int index, Cursor cursor) {
        this.fragment = fragment;
        this.view = view;
        this.position = position;
        this.index = index;
        this.cursor = cursor;
    }

    /**
     * callback的回调。
     */
    @Override
    public void invoke() {
        fragment.onPopupWindowItemClicked(view, position, index, cursor);
    }
}
