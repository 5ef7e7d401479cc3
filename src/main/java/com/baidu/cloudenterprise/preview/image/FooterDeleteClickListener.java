/*
 * Click handler for the footer's delete control that passes every click to the fragment's
 * deletePic.
 */
package com.baidu.cloudenterprise.preview.image;

import android.view.View;

class FooterDeleteClickListener implements View.OnClickListener {
    final ImageFooterToolsBarFragment fragment;

    FooterDeleteClickListener(ImageFooterToolsBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.deletePic();
    }
}
