/*
 * Handles the two buttons of a playback panel dialog. Confirm restarts playback through the
 * fragment's presenter, and cancel posts message 2 to the fragment's UI handler.
 */
package com.baidu.cloudenterprise.preview.video;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

/**
 *Panel Dialog Control Listener.
 */
class PanelDialogListener implements DialogCtrListener {

    final VideoPlayerPanelFragment fragment;

    /**
     * @param videoPlayerPanelFragment VideoPlayerPanelFragment
     */
    PanelDialogListener(final VideoPlayerPanelFragment videoPlayerPanelFragment) {
        this.fragment = videoPlayerPanelFragment;
    }

    @Override
    public void onConfirm() {
        fragment.mVideoPlayerPresenter.startPlayback(false);
    }

    @Override
    public void onCancel() {
        fragment.mUIHandler.sendEmptyMessage(2);
    }
}
