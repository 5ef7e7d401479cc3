/*
 * Forwards a click on the title bar's back button to the activity's titleBack method.
 */
package com.baidu.cloudenterprise.preview.video;

import android.view.View;

/**
 * Title Bar Button back.
 *
 */
class TitleBarBackListener implements View.OnClickListener {

    final VideoPlayerActivity activity;

    /**
     * @param activity  VideoPlayerActivity
     */
    TitleBarBackListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.titleBack();
    }
}
