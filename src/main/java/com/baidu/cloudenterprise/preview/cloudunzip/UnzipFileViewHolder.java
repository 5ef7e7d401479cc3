/*
 * Holds the icon, overflow button, name and size views of one list row, together with the
 * UnzipFileListAdapter it belongs to.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class UnzipFileViewHolder {
    final UnzipFileListAdapter adapter;
    ImageView icon;
    ImageButton moreButton;
    TextView nameView;
    TextView sizeView;

    private UnzipFileViewHolder(UnzipFileListAdapter cadapter) {
        adapter = cadapter;
    }

    /**
     * Both constructors only store the adapter; the byte argument is never read.
     */
    UnzipFileViewHolder(UnzipFileListAdapter cadapter, byte ignored) {
        this(cadapter);
    }

}
