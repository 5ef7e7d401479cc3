/*
 * Defines the fixed popup menu actions as PopupMenuItem constants, each with a numeric id from 1
 * to 14, an icon and a title string. The ids are the only thing that always tells items apart.
 * DOWNLOAD and DOWNLOAD_UNZIPPED share an icon and a title, ADD_COLLECT and DEL_COLLECT share an
 * icon, and SHARE_DIR and SHARE_DIR_ALT share both icon and title.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.PopupMenuItem;

/**
 * 快速操作项
 */
public class QuickActionItem extends PopupMenuItem
{
    /** 分享 */
    public static final QuickActionItem SHARE = new QuickActionItem(1,
            R.drawable.operate_popup_link_share, R.string.quick_action_share);

    /** 下载 */
    public static final QuickActionItem DOWNLOAD = new QuickActionItem(2,
            R.drawable.operate_popup_download, R.string.unzip_file_footer_download);

    /** 复制到 */
    public static final QuickActionItem COPY_TO = new QuickActionItem(3,
            R.drawable.operate_popup_copy_to, R.string.quick_action_copyto);

    /** 移动到 */
    public static final QuickActionItem MOVE_TO = new QuickActionItem(4,
            R.drawable.operate_popup_move_to, R.string.quick_action_move);

    /** 重命名 */
    public static final QuickActionItem RENAME = new QuickActionItem(5,
            R.drawable.operate_popup_rename, R.string.quick_action_rename);

    /** 详情 */
    public static final QuickActionItem DETAIL = new QuickActionItem(6,
            R.drawable.operate_popup_detail, R.string.quick_action_detail);

    /** 删除 */
    public static final QuickActionItem DELETE = new QuickActionItem(7,
            R.drawable.operate_popup_delete, R.string.quick_action_delete);

    /** 浏览 */
    public static final QuickActionItem VIEW_DIR = new QuickActionItem(8,
            R.drawable.operate_popup_view_dir, R.string.quick_action_view_dir);

    /** 解压到指定路径 */
    public static final QuickActionItem COPY_TO_PATH = new QuickActionItem(9,
            R.drawable.operate_popup_unzip, R.string.unzip_file_footer_copy_to_path);

    /** 下载解压文件 */
    public static final QuickActionItem DOWNLOAD_UNZIPPED = new QuickActionItem(10,
            R.drawable.operate_popup_download, R.string.unzip_file_footer_download);

    /** 添加到我的收藏 */
    public static final QuickActionItem ADD_COLLECT = new QuickActionItem(11,
            R.drawable.operate_popup_add_collect, R.string.quick_action_addcollect);

    /** 从我的收藏删除 */
    public static final QuickActionItem DEL_COLLECT = new QuickActionItem(12,
            R.drawable.operate_popup_add_collect, R.string.quick_action_delcollect);

    /** 设置共享 */
    public static final QuickActionItem SHARE_DIR = new QuickActionItem(13,
            R.drawable.operate_popup_share_dir, R.string.set_share_page_title);

    /** 设置共享 */
    public static final QuickActionItem SHARE_DIR_ALT = new QuickActionItem(14,
            R.drawable.operate_popup_share_dir, R.string.set_share_page_title);

    /**
     * Public, so other code can make items too; one made with an id from 1 to 14 shares that id
     * with a constant here. The arguments pass unchanged to PopupMenuItem.
     */
    public QuickActionItem(int id, int icon, int titleId)
    {
        super(id, icon, titleId);
    }
}
