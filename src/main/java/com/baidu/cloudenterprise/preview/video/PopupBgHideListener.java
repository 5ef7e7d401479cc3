/*
 * Hides the activity's popup background when it is clicked, by setting it to GONE.
 */
package com.baidu.cloudenterprise.preview.video;

import android.view.View;

/**
 * Hides the popup background.
 */
class PopupBgHideListener implements View.OnClickListener {

    final VideoPlayerActivity activity;

    /**
     * @param videoPlayerActivity  VideoPlayerActivity
     */
    PopupBgHideListener(final VideoPlayerActivity videoPlayerActivity) {
        activity = videoPlayerActivity;
    }


    @Override
    public void onClick(final View v) {
        activity.mPopupBg.setVisibility(View.GONE);
    }
}
