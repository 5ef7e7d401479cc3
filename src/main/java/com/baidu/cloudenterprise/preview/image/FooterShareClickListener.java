/*
 * Click handler that calls the fragment's sharePic on every click, whatever view was clicked.
 */
package com.baidu.cloudenterprise.preview.image;

import android.view.View;

class FooterShareClickListener implements View.OnClickListener {
    final ImageFooterToolsBarFragment fragment;

    FooterShareClickListener(ImageFooterToolsBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sharePic();
    }
}
