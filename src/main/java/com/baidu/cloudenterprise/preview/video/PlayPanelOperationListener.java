/*
 * Handles a click on the play panel's download control. It passes the activity's current file
 * operation to the activity's video operation presenter, which performs the download.
 */
package com.baidu.cloudenterprise.preview.video;

import android.view.View;

import com.baidu.cloudenterprise.preview.video.presenter.VideoActionHelper;
import com.baidu.cloudenterprise.preview.video.source.IVideoOperation;

/**
 * Download click listener.
 *
 */
class PlayPanelOperationListener implements View.OnClickListener {

    final VideoPlayerActivity activity;

    /**
     * @param videoPlayerActivity VideoPlayerActivity
     */
    PlayPanelOperationListener(final VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public void onClick(final View v) {
        // Both values are read from the activity at click time, so they reflect whatever file is
        // loaded at the moment of the click.
        VideoActionHelper presenter = activity.mVideoOperationPresenter;
        IVideoOperation operation = activity.mOperation;
        activity.mPlayPanelFragment.getCurrentQuality();
        presenter.downloadFile(operation);
    }
}
