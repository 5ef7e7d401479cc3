package com.baidu.cloudenterprise.widget;

import android.content.Context;

/**
 * A PopupMenu of a fixed width instead of the width of its widest row.
 */
public class NarrowPopupMenu extends PopupMenu {

    /**
     * @param width the window width in pixels
     */
    public NarrowPopupMenu(Context context, int width) {
        super(context, width);
    }
}
