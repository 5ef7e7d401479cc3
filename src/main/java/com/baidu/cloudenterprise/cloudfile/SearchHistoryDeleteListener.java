/*
 * On a click, reads the history id from the view tag, deletes that entry through the fragment, and
 * refreshes the search box's drop-down list.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

/**
 * 清理搜索历史.
 * 
 */
class SearchHistoryDeleteListener implements View.OnClickListener {
    final SearchHistoryAdapter adapter;
    
    SearchHistoryDeleteListener(final SearchHistoryAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        int id = (Integer) v.getTag();
        adapter.fragment.deleteSearchHistory(id);
        adapter.fragment.mSearchBox.updateDropDown();
    }
}
