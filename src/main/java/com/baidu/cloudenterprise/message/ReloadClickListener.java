/*
 * Reloads a notice fragment's list from the first item (offset 0) whenever the bound view is
 * clicked.
 */
package com.baidu.cloudenterprise.message;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final BaseNoticeFragment fragment;

    ReloadClickListener(BaseNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listMessages(0);
    }
}
