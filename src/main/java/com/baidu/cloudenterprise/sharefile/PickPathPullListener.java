/*
 * Bridges pull-list gestures to the path-picking fragment: a pull-down refresh calls its
 * refreshFiles, and a load-more request fetches the next page through the fragment's presenter
 * using the fragment's current owner and permissions.
 */
package com.baidu.cloudenterprise.sharefile;

import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

/**
 * 选择分享路径列表的刷新与加载更多监听器
*/

class PickPathPullListener implements PullWidgetListView.IPullListener {

    /**
     * 外层的对象 fragment
     */
    final PickShareFilePathFragment fragment;

    /**
     * 构造方法，交给fragment 来初始化该监听器
     *
     * @param fragment 外层的对象
     */
    PickPathPullListener(PickShareFilePathFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 文件刷新方法。
     */
    @Override
    public void onRefresh() {
        fragment.refreshFiles();
    }

    /**
     * 加载更多的操作
     */
    @Override
    public void onLoadMore() {
        // Only when the list reports it can load more does it switch to the loading state and
        // request from the fragment's next start offset.
        if (fragment.mListView.canLoadMore()) {
            fragment.mListView.setLoadingMore();
            int nextStart = fragment.getStart();
            // 请求下一页的文件
            fragment.mPresenter.loadShareFiles(nextStart, fragment.mOwnerUk, fragment.mPermissions);
            String message = "loadMore " + nextStart;
        }
    }
}
