/*
 * Click handler that ignores the clicked view and hands every click to the share-file fragment's
 * search button handler.
 */
package com.baidu.cloudenterprise.sharefile;

import android.view.View;

class ShareFileSearchClickListener implements View.OnClickListener {

    final ShareFileFragment fragment;

    ShareFileSearchClickListener(ShareFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onButtonSearchClick();
    }
}
