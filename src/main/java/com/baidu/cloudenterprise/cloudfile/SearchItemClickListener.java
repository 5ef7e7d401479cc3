/*
 * Starts the fragment's query with the flag true whenever an item in the attached list is clicked;
 * position and id are not used.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchFragment fragment;
    
    SearchItemClickListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.startQuery(true);
    }
}
