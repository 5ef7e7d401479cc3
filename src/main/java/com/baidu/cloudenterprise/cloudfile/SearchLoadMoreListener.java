/*
 * Pull listener for the search results that ignores pull-to-refresh. On load-more, it fetches the
 * page at mPageStart for the current word, type and category.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView.IPullListener;

class SearchLoadMoreListener implements IPullListener {
    final SearchFragment fragment;
    
    SearchLoadMoreListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The list is put into its loading state before the search is issued, and only when it
        // reports it can load more.
        if (fragment.mListView.canLoadMore()) {
            fragment.mListView.setLoadingMore();
            fragment.searchFile(fragment.mQueryWord, fragment.mPageStart, fragment.mSearchType, fragment.mSearchCategory);
            String log = "loadMore " + fragment.mPageStart;
        }
    }
}
