/*
 * Routes pull-list events to the share-file fragment: refresh reloads its files, and load-more
 * asks it to list shares from its next start offset.
 */
package com.baidu.cloudenterprise.sharefile;

import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

class ShareFilePullListener implements PullWidgetListView.IPullListener {

    final ShareFileFragment fragment;

    ShareFilePullListener(ShareFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshFiles();
    }

    @Override
    public void onLoadMore() {
        // Skipped entirely when the list cannot load more, so no loading state is shown and no
        // request is sent.
        if (fragment.mListView.canLoadMore()) {
            fragment.mListView.setLoadingMore();
            int nextStart = fragment.getStart();
            fragment.listShareFiles(nextStart);
            String message = "loadMore " + nextStart;
        }
    }
}
