/*
 * Pull-to-refresh callback that makes the file list fragment reload its files.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView.IOnPullDownListener;

class FileListPullDownListener implements IOnPullDownListener {

    final BaseFileListFragment fragment;

    FileListPullDownListener(BaseFileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshFiles();
    }

}
