package com.baidu.cyberplayer.core;

import android.os.Build;
import android.view.SurfaceHolder;

import com.baidu.cyberplayer.utils.Logger;

import java.nio.ByteBuffer;

/**
 * Follows the display surface through destroy and create, and keeps a copy of the last video frame
 * so it can be redrawn afterwards.
 */
class SurfaceCallback implements SurfaceHolder.Callback {
    final CyberPlayerCore owner;
    Runnable createVpTextTask;

    SurfaceCallback(CyberPlayerCore dcPlayer) {
        this.owner = dcPlayer;
        // Posts message 300, which EventHandler treats as a request to rebuild the video texture
        // from the saved frame.
        this.createVpTextTask = new Runnable() {
            public void run() {
                Logger.debug("CyberPlayerCore", "delay send createVPText");
                CyberPlayerCore.sendMessage(300, 0, 0);
            }
        };
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // The flag is set under the lock before notify, so SurfaceInitTask, waiting on the same
        // lock, sees it once it wakes.
        synchronized (CyberPlayerCore.surfaceLock) {
            CyberPlayerCore.surfaceReady = true;
            CyberPlayerCore.surfaceLock.notify();
        }

        // A rebuild is requested only for a non-idle player that has a saved frame.
        if (CyberPlayerCore.playerState != PlayerState.PLAYER_IDLE && CyberPlayerCore.backupSnapshot != null) {
            CyberPlayerCore.sendMessage(300, 0, 0);
        }

        if (CyberPlayerCore.cpSurface != null) {
            CyberPlayerCore.cpSurface.setBackUpSnapShot(CyberPlayerCore.backupSnapshot);
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        CyberPlayerCore.surfaceReady = false;
        if (CyberPlayerCore.playerState != PlayerState.PLAYER_IDLE && CyberPlayerCore.cpSurface != null) {
            if (CyberPlayerCore.backupSnapshot == null) {
                ByteBuffer video_width = CyberPlayerCore.cpSurface.getVPBuf();
                boolean j = CyberPlayerCore.cpSurface.haveUpdateText();
                if (video_width != null && j) {
                    video_width.position(0);
                    // video width rounded up to a multiple of 32
                    int i = CyberPlayerCore.videoWidth + 31 >> 5 << 5;
                    CyberPlayerCore.backupSnapshot = new byte[video_width.capacity()];
                    // Copies stride times height times 3/2 bytes. For example, width 1000 gives
                    // stride 1024, and height 576 then copies 884736 bytes. If the buffer holds
                    // fewer bytes than that, ByteBuffer.get throws.
                    video_width.get(CyberPlayerCore.backupSnapshot, 0, i * CyberPlayerCore.videoHeight * 3 / 2);
                }
            } else {
                ByteBuffer video_width1 = CyberPlayerCore.cpSurface.getVPBuf();
                if (video_width1 != null) {
                    video_width1.position(0);
                    int k = CyberPlayerCore.videoWidth + 31 >> 5 << 5;
                    // The snapshot is reused unless it is smaller than the buffer, so it only
                    // grows.
                    if (CyberPlayerCore.backupSnapshot.length < video_width1.capacity()) {
                        CyberPlayerCore.backupSnapshot = null;
                        CyberPlayerCore.backupSnapshot = new byte[video_width1.capacity()];
                    }

                    if (CyberPlayerCore.backupSnapshot != null) {
                        video_width1.get(CyberPlayerCore.backupSnapshot, 0, k * CyberPlayerCore.videoHeight * 3 / 2);
                    }
                }
            }
        }

        if (CyberPlayerCore.cpSurface != null) {
            CyberPlayerCore.cpSurface.setBackUpSnapShot(CyberPlayerCore.backupSnapshot);
        }

        // Below API 16, or in render modes 0 and 1, the byte buffer is freed here unless
        // keepSurfaceBuffer is set.
        if ((Build.VERSION.SDK_INT < 16 || CyberPlayerCore.renderMode == 1 || CyberPlayerCore.renderMode == 0) && CyberPlayerCore.cpSurface != null && !CyberPlayerCore.keepSurfaceBuffer) {
            CyberPlayerCore.cpSurface.destroyByteBuffer();
        }

        if (!CyberPlayerCore.keepSurfaceBuffer) {
            CyberPlayerCore.nativeDetachVpTargetBuf();
        }

        // Other modes keep the buffer in vpBuffer so that message 300 can pass it back to
        // setVideoDims. An idle player releases the surface entirely.
        if (Build.VERSION.SDK_INT >= 16 && CyberPlayerCore.renderMode != 1 && CyberPlayerCore.renderMode != 0) {
            if (CyberPlayerCore.cpSurface != null) {
                CyberPlayerCore.vpBuffer = CyberPlayerCore.cpSurface.getVPBuf();
                if (!CyberPlayerCore.keepSurfaceBuffer && CyberPlayerCore.playerState == PlayerState.PLAYER_IDLE) {
                    Logger.error("CyberPlayerCore", "GREEN--surfaceDestroyed mCPSurface.recycle() 2782");
                    CyberPlayerCore.cpSurface.recycle();
                    CyberPlayerCore.cpSurface = null;
                    CyberPlayerCore.vpBuffer = null;
                }
            }
        } else if (CyberPlayerCore.cpSurface != null && !CyberPlayerCore.keepSurfaceBuffer) {
            ;
        }

        // This runs last, after the snapshot and buffer state above are settled.
        if (CyberPlayerCore.cpSurface != null) {
            CyberPlayerCore.cpSurface.OnSurfaceDestroyed();
        }

    }
}
