/*
 * Plain data for one popup menu entry: the id handed back when it is clicked, its title text and
 * icon, and the menu it belongs to.
 */
package com.baidu.cloudenterprise.widget;

import android.graphics.drawable.Drawable;

/**
 * 弹出菜单项
 */
public class PopupMenuItem2 {
    final PopupMenu menu;
    public int itemId;
    public String title;
    public Drawable icon;

    public PopupMenuItem2(PopupMenu menu, int itemId, String title, Drawable icon) {
        this.menu = menu;
        this.itemId = itemId;
        this.title = title;
        this.icon = icon;
    }
}
