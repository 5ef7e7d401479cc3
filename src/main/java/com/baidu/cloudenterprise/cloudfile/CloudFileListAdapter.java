package com.baidu.cloudenterprise.cloudfile;

import android.content.Context;

import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

/**
 * The adapter of the own cloud-file lists: the tab, an opened folder and the folder picker. Rows
 * are bound as BaseCloudFileListAdapter binds them.
 */
public class CloudFileListAdapter extends BaseCloudFileListAdapter {

    public CloudFileListAdapter(Context context, PullWidgetListView listView, boolean showAction) {
        super(context, listView, showAction);
    }
}
