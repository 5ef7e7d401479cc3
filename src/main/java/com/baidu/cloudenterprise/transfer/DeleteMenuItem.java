/*
 * Declares the delete entry for popup menus, with one shared DELETE instance built from id 1, a
 * delete icon and a delete title.
 */
package com.baidu.cloudenterprise.transfer;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.PopupMenuItem;

/**
 * @Description 删除按钮的属性配置
 */
public class DeleteMenuItem extends PopupMenuItem {

    public static final DeleteMenuItem DELETE = new DeleteMenuItem(1,
            R.drawable.operate_popup_delete, R.string.quick_action_delete);

    public DeleteMenuItem(int id, int iconResId, int titleResId) {
        super(id, iconResId, titleResId);
    }
}
