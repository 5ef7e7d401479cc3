/*
 * Search button handler that hides the soft keyboard before telling the activity to start the
 * search.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
    final SearchMemberListActivity activity;

    SearchButtonClickListener(SearchMemberListActivity activity) {
        this.activity = activity;
    }

    /* 搜索事件 */
    @Override
    public void onClick(View v) {
        activity.hideSoftKeyboard();
        activity.startSearch();
    }
}
