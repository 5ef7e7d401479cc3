/*
 * When a download task reports its id, stores the fragment's current bean under that id in
 * downloadMap, tying the task to the image shown at that moment.
 */
package com.baidu.cloudenterprise.preview.image;

import com.baidu.cloudenterprise.transfer.base.OnProcessListener;

class FooterProcessListener implements OnProcessListener {
    final ImageFooterToolsBarFragment fragment;

    FooterProcessListener(ImageFooterToolsBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProcess(int taskId) {
        fragment.downloadMap.put(taskId, fragment.mCurrentBean);
    }
}
