/*
 * Row click handler that forwards the clicked view, the entry's path and its UnzipFileItem to the
 * adapter's mSelectedListener; the path and item are fixed when the listener is created.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.view.View;

class UnzipItemClickListener implements View.OnClickListener {
    final UnzipFileListAdapter adapter;
    String itemPath;
    UnzipFileItem item;

    UnzipItemClickListener(UnzipFileListAdapter cadapter, String s, UnzipFileItem cunzipfileitem) {
        adapter = cadapter;
        itemPath = s;
        item = cunzipfileitem;
    }

    @Override
    public void onClick(View view) {
        // A null mSelectedListener makes the click a no-op.
        if (adapter.mSelectedListener != null)
            adapter.mSelectedListener.onSelectedSingleItem(view, itemPath, item);
    }
}
