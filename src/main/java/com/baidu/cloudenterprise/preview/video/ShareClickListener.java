/*
 * Handles the share button. It asks the operation presenter to share the current file, marks the
 * operation panel as hidden, updates full-screen mode to match, and records a share-click
 * statistic.
 */
package com.baidu.cloudenterprise.preview.video;

import android.view.View;

import com.baidu.cloudenterprise.statistics.StatisticsReporter;

/**
 * Click Share Listener.
 */
class ShareClickListener implements View.OnClickListener {

    final VideoPlayerActivity activity;

    /**
     * @param videoPlayerActivity VideoPlayerActivity
     */
    ShareClickListener(final VideoPlayerActivity videoPlayerActivity) {
        activity = videoPlayerActivity;
    }


    @Override
    public void onClick(final View v) {
        activity.mVideoOperationPresenter.shareFile(activity.mOperation);
        // The flag is cleared first because showFullScreenMode receives its value, which is false
        // here.
        activity.mOperatPanelShow = false;
        activity.showFullScreenMode(activity.mOperatPanelShow);
        StatisticsReporter.getInstance().record("video_share_click");
    }

}
