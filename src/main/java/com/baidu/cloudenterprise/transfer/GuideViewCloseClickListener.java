/*
 * Click listener that hides the fragment's guide view by calling
 * setGuideViewProductTryVisibility(false).
 */
package com.baidu.cloudenterprise.transfer;

import android.view.View;

class GuideViewCloseClickListener implements View.OnClickListener {
    final DownloadListFragment fragment;

    GuideViewCloseClickListener(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.setGuideViewProductTryVisibility(false);
    }
}
