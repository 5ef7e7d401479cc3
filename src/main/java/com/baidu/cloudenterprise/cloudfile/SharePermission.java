/*
 * Popup menu entries for setting a member's share permission, each with an id, an icon and a
 * title. The ids are UPLOAD 0, VIEW 1, EDIT 2 and MOVE_OUT 3, so declaration order differs from id
 * order. Code that matches on ids must use these numbers, not the field order.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.PopupMenuItem;

public class SharePermission extends PopupMenuItem {

    public static final SharePermission UPLOAD = new SharePermission(0,
            R.drawable.operate_popup_set_as_upload, R.string.set_as_upload_permission);
    public static final SharePermission EDIT = new SharePermission(2, R.drawable.operate_popup_rename,
            R.string.set_as_edit_permission);
    public static final SharePermission VIEW = new SharePermission(1, R.drawable.operate_popup_set_as_view,
            R.string.set_as_view_permission);
    public static final SharePermission MOVE_OUT = new SharePermission(3,
            R.drawable.operate_popup_delete, R.string.move_out_permission);

    public SharePermission(int id, int iconResId, int titleResId) {
        super(id, iconResId, titleResId);
    }

}
