package com.baidu.cloudenterprise.account;

import android.view.View;

/**
 * A page element that exposes its view and frees its resources once hidden.
 */
public interface ItemView {
    /**
     * Returns the view that shows the element
     */
    public View getItemView();

    /**
     * After hiding it, you should release your resources there
     */
    public void clear();
}
