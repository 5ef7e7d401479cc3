/*
 * Captures a list item's view, position, item id and cursor at creation. When invoked later, it
 * replays the popup item click on the search fragment with those values.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.database.Cursor;
import android.view.View;

import com.baidu.cloudenterprise.kernel.util.Callback;

class PopupItemClickCallback implements Callback {
    final SearchCloudFileFragment fragment;
    final View view; 
    final int position;  
    final int itemId;
    final Cursor cursor;
    
    PopupItemClickCallback(final SearchCloudFileFragment fragment, final View view, 
            final int position, final int itemId, final Cursor cursor) {
        this.fragment = fragment;
        this.view = view;
        this.position = position;
        this.itemId = itemId;
        // Only the reference is stored, so the fragment receives the same cursor object when
        // invoke runs.
        this.cursor = cursor;
    }

    @Override
    public void invoke() {
        fragment.onPopupWindowItemClicked(view, position, itemId, cursor);
    }
}
