/*
 * Pull-list listener that pages the archive listing for UnzipFileListFragment; only load-more does
 * anything, and refresh is ignored.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

class UnzipLoadMoreListener implements PullWidgetListView.IPullListener {
    final UnzipFileListFragment fragment;

    UnzipLoadMoreListener(UnzipFileListFragment unzipfilelistfragment) {
        fragment = unzipfilelistfragment;
    }

    // Requests the next page of 50 entries.
    @Override
    public void onLoadMore() {
        if(fragment.mListView.canLoadMore()) {
            fragment.mListView.setLoadingMore();
            // The page counter advances before the request, so the offset is the new page times
            // 50: from page 0 the first load-more asks for 50 entries starting at offset 50.
            fragment.mPage = 1 + fragment.mPage;
            fragment.mCloudUnzipPresenter.requestUnzipList(fragment.mPath, fragment.mSubPath, fragment.mPage * 50, 50, fragment.mOwnerUk, fragment.mPassword, fragment);
        }
    }

    @Override
    public void onRefresh() {

    }

}
