package com.baidu.cloudenterprise.widget;

/**
 * One cell of a BasePopupMenu: the id reported on click, an icon and a title string resource.
 */
public class PopupMenuItem {
    public final int id;
    public final int iconResId;
    public final int title;

    public PopupMenuItem(int id, int iconResId, int titleResId) {
        this.id = id;
        this.iconResId = iconResId;
        this.title = titleResId;
    }
}
