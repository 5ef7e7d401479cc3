/*
 * On a single tap, leaves search mode in the title bar when the search box has text, then hides
 * the fragment's empty view.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SearchGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SearchFragment fragment;
    
    SearchGestureListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!TextUtils.isEmpty(fragment.mSearchBox.getText())) {
            fragment.mSearchTitleBar.setSearchMode(false);
        }

        fragment.hideEmptyView();
        // Returning false reports the tap as not consumed.
        return false;
    }
}
