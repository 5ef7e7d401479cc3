/*
 * Handles hardware volume keys on the panel fragment. On a key-down of volume up or down, it sets
 * the music stream one step above or below the current volume and mirrors the new value to the
 * voice seek bar. It then returns true so the key event is consumed.
 */
package com.baidu.cloudenterprise.preview.video;

import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

/**
 * Volume Key Listener.
 *
 */
class VolumeKeyListener implements View.OnKeyListener {

    final VideoPlayerPanelFragment fragment;

    /**
     * @param videoPlayerPanelFragment VideoPlayerPanelFragment
     */
    VolumeKeyListener(final VideoPlayerPanelFragment videoPlayerPanelFragment) {
        this.fragment = videoPlayerPanelFragment;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only key-down events are handled. Key-up events and other keys return false so the
        // system can handle them.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // With no AudioManager, the event falls through to return false and is not consumed.
            if (fragment.audioManage != null) {
                int iSourceVol;
                int iNewVol;
                int iMaxVol;
                // Despite its name, this holds the current music volume, not the maximum.
                iMaxVol = fragment.audioManage.getStreamVolume(AudioManager.STREAM_MUSIC);

                iSourceVol = iMaxVol;
                // Example: a current volume of 7 sets 6, and the seek bar then shows 6.
                iNewVol = iSourceVol - 1;

                fragment.audioManage.setStreamVolume(AudioManager.STREAM_MUSIC, iNewVol, 0);
                if (fragment.voiceSeekBar != null) {
                    // This setProgress triggers VoiceSeekBarListener with fromUser false, so only
                    // the icon updates; at volume 0 it shows the mute icon.
                    fragment.voiceSeekBar.setProgress(iNewVol);
                }
                return true;
            }

        } else if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (fragment.audioManage != null) {
                int iSourceVol;
                int iNewVol;
                int iMaxVol;
                iMaxVol = fragment.audioManage.getStreamVolume(AudioManager.STREAM_MUSIC);

                iSourceVol = iMaxVol;
                // Example: a current volume of 7 sets 8 with flags 0, so no system volume panel
                // appears.
                iNewVol = iSourceVol + 1;
                fragment.audioManage.setStreamVolume(AudioManager.STREAM_MUSIC, iNewVol, 0);
                if (fragment.voiceSeekBar != null) {
                    fragment.voiceSeekBar.setProgress(iNewVol);
                }
                return true;
            }
        }
        return false;
    }
}
