/*
 * Starts the shared audio track, then runs the native audio thread; does nothing when no track
 * exists.
 */
package com.baidu.cyberplayer.core;

final class AudioStartTask implements Runnable {
    public void run() {
        if (CyberPlayerCore.mAudioTrack != null) {
            CyberPlayerCore.mAudioTrack.play();
            CyberPlayerCore.nativeRunAudioThread();
        }

    }
}
