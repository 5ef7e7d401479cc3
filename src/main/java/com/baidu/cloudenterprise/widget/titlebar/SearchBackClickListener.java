/*
 * Forwards a click on the search bar's left label area to the host's mClickListener as
 * onBackButtonClicked.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.view.View;

/**
 * 搜索标题栏的点击事件
 */
class SearchBackClickListener implements View.OnClickListener {
    final SearchTitleBarWithCategory searchTitleBar;

    SearchBackClickListener(SearchTitleBarWithCategory host) {
        searchTitleBar = host;
    }

    @Override
    public void onClick(View v) {
        // With no listener, there is no callback.
        if (searchTitleBar.mClickListener != null) {
            searchTitleBar.mClickListener.onBackButtonClicked();
        }
    }

}
