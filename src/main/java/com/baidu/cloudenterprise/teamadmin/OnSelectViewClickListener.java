/*
 * Callbacks a selection view fires to delete one chosen member or confirm.
 */
package com.baidu.cloudenterprise.teamadmin;

public interface OnSelectViewClickListener {
    void onItemDelete(long uk);

    void onConfirmClick();
}
