/*
 * Connects the pull-down list to the fragment's loading. A refresh reloads from offset 0, and
 * load-more requests from the number of items already in the adapter.
 */
package com.baidu.cloudenterprise.message;

import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

class NoticePullListener implements PullWidgetListView.IPullListener {
    final BaseNoticeFragment fragment;

    NoticePullListener(BaseNoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.listMessages(0);
    }

    @Override
    public void onLoadMore() {
        if (fragment.mListView.canLoadMore()) {
            fragment.mListView.setLoadingMore();

            // Example: with 20 items shown, the next request starts at offset 20.
            int start = fragment.mAdapter.getCount();
            fragment.listMessages(start);

            String logMessage = "loadMore " + start;
        }
    }
}
