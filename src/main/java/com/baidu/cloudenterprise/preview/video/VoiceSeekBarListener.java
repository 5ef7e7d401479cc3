/*
 * Syncs the vertical voice seek bar with the music stream. Only user drags change the volume, and
 * every progress change switches the voice button between the mute and voice icons.
 */
package com.baidu.cloudenterprise.preview.video;

import android.media.AudioManager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.VerticalSeekBar;

/**
 * Voice Change Listener.
 *
 */
class VoiceSeekBarListener implements VerticalSeekBar.OnSeekBarChangeListener {

    final VideoPlayerPanelFragment fragment;

    /**
     * @param videoPlayerPanelFragment VideoPlayerPanelFragment
     */
    VoiceSeekBarListener(VideoPlayerPanelFragment videoPlayerPanelFragment) {
        this.fragment = videoPlayerPanelFragment;
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, final int progress, final boolean fromUser) {
        // Programmatic updates, such as VolumeKeyListener setting progress, skip this, so the
        // volume they already set is not written back. Flags 0 means no system volume panel is
        // shown.
        if (fromUser) {
            // The seek bar's progress is used directly as the stream volume index.
            fragment.audioManage.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
        // Progress 0 shows the mute icon; 1 or more shows the voice icon.
        if (progress <= 0) {
            fragment.voiceBtn.setImageResource(R.drawable.btn_mute_selector);
        } else {
            fragment.voiceBtn.setImageResource(R.drawable.btn_voice_selector);
        }
    }

    /**
     * Touch start and stop need no handling because each drag step is applied in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
    }
}
