/*
 * Click handler for the footer's download control that hands the clicked view to the fragment's
 * downloadPic.
 */
package com.baidu.cloudenterprise.preview.image;

import android.view.View;

class FooterDownloadClickListener implements View.OnClickListener {
    final ImageFooterToolsBarFragment fragment;

    FooterDownloadClickListener(ImageFooterToolsBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.downloadPic(v);
    }
}
