package com.baidu.cloudenterprise.cloudfile;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the search box: an edited word is not searched yet, so the title bar's button turns back
 * to "search", and the history drop-down shows the earlier searches that contain the word.
 */
class SearchTextWatcher implements TextWatcher {

    final SearchFragment fragment;

    SearchTextWatcher(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.mSearchTitleBar == null) {
            return;
        }
        fragment.mSearchTitleBar.setSearchMode(false);
        if (fragment.mSearchBox.hasFocus()) {
            fragment.mSearchBox.updateDropDown();
        }
    }
}
