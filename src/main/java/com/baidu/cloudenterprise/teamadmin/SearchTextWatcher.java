/*
 * Restarts the member search in SearchMemberListActivity after each change to the watched text;
 * the two earlier callbacks do nothing.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches again on every edit of SearchMemberListActivity's search box.
 */
class SearchTextWatcher implements TextWatcher {
    final SearchMemberListActivity activity;

    SearchTextWatcher(SearchMemberListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after every edit, so typing five characters starts five searches.
        activity.startSearch();
    }
}
