package com.baidu.cloudenterprise.sharefile;

import android.content.Context;

import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

/**
 * The adapter of the shared-folder lists: the tab, an opened shared folder and the folder picker.
 * Rows are bound as BaseShareFileListAdapter binds them.
 */
public class ShareFileListAdapter extends BaseShareFileListAdapter {

    public ShareFileListAdapter(Context context, PullWidgetListView listView, boolean showAction) {
        super(context, listView, showAction);
    }
}
