package com.baidu.cloudenterprise.sharefile;

import com.baidu.cloudenterprise.kernel.util.Callback;

/**
 * 搜索结果中查看图片的回调
*/
class SearchImageListener implements Callback {

    final SearchShareFileFragment fragment;

    final int position;

    /**
     * 初始化外部的对象fragment 和 position。
     * @param fragment the fragment
     * @param position the position of file.
     */
    SearchImageListener(SearchShareFileFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void invoke() {
        fragment.viewSearchImage(position);
    }
}
