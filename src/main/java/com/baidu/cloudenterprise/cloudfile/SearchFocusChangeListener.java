/*
 * When the search box gains focus outside selected mode, the history hints are refiltered, and
 * search mode is turned off if text is present.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.text.TextUtils;
import android.view.View;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final SearchFragment fragment;
    
    SearchFocusChangeListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onFocusChange(View view, boolean focus) {
        if (!fragment.mTitleBar.isSelectedMode()) {
            if (focus) {
                // With the adapter's own query, an empty constraint builds LIKE '%%', which
                // matches every history row that has text.
                fragment.mHintAdapter.getFilter().filter("");
                if (!TextUtils.isEmpty(fragment.mSearchBox.getText())) {
                    fragment.mSearchTitleBar.setSearchMode(false);
                }
            }
        }
    }
}
