/*
 * Ties the playback seek bar to the panel fragment. Every progress change updates the time label,
 * dragging shows a large position overlay, and releasing the bar seeks the presenter to the final
 * progress.
 */
package com.baidu.cloudenterprise.preview.video;

import android.view.View;
import android.widget.SeekBar;

/**
 * Playback change listener.
 */
class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VideoPlayerPanelFragment fragment;

    /**
     * @param videoPlayerPanelFragment VideoPlayerPanelFragment
     */
    PlaybackSeekBarListener(VideoPlayerPanelFragment videoPlayerPanelFragment) {
        this.fragment = videoPlayerPanelFragment;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // fromUser is not checked, so programmatic progress updates also refresh the time label.
        fragment.updateCurrentTime(progress);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

        fragment.mBigCurrpostion.setVisibility(View.VISIBLE);

        if ((fragment.mVideoPlayerView != null) && (fragment.mUIHandler != null)) {
            // Queued what=1 messages are dropped while the user drags. This is done only when both
            // the player view and the UI handler exist.
            fragment.mUIHandler.removeMessages(1);
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        fragment.mBigCurrpostion.setVisibility(View.GONE);
        // The stats key is set before seekTo, so it is already in place when the seek runs.
        fragment.mVideoPlayerPresenter.seekStatsKey = "seek_bar_video_seek_step";
        fragment.mVideoPlayerPresenter.seekTo(seekBar.getProgress());
    }
}
