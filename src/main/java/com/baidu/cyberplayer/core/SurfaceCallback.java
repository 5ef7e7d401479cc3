/*
 * Keeps CyberPlayerCore's static surface state in step with the SurfaceHolder lifecycle. On
 * creation it sets mHasSurface under mSurfaceLock and notifies it, which wakes SurfaceInitTask's
 * wait. It then requests event 300 if a frame was saved and gives that frame to the surface as a
 * backup snapshot. On destruction it copies the current picture from the surface's VP buffer into
 * mFrameData, for the next creation to reuse. It then frees or detaches buffers depending on SDK
 * level, render mode and mKeepSurface.
 */
package com.baidu.cyberplayer.core;

import android.os.Build;
import android.view.SurfaceHolder;

import com.baidu.cyberplayer.utils.Logger;

import java.nio.ByteBuffer;

class SurfaceCallback implements SurfaceHolder.Callback {
    final CyberPlayerCore owner;
    /**
     * When run, sends event 300 with zero arguments, the same event surfaceCreated sends directly.
     */
    Runnable createVpTextTask;

    SurfaceCallback(CyberPlayerCore dcPlayer) {
        this.owner = dcPlayer;
        this.createVpTextTask = new Runnable() {
            public void run() {
                Logger.debug("CyberPlayerCore", "delay send createVPText");
                CyberPlayerCore.sendEvent(300, 0, 0);
            }
        };
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // The flag is set and notify is called under the lock, so a thread in mSurfaceLock.wait
        // sees true when it wakes; notify wakes only one waiter.
        synchronized (CyberPlayerCore.mSurfaceLock) {
            CyberPlayerCore.mHasSurface = true;
            CyberPlayerCore.mSurfaceLock.notify();
        }

        // Event 300 is requested only when the player is past idle and an earlier surfaceDestroyed
        // saved a frame.
        if (CyberPlayerCore.mState != PlayerState.PLAYER_IDLE && CyberPlayerCore.mFrameData != null) {
            CyberPlayerCore.sendEvent(300, 0, 0);
        }

        // Passes the saved frame, which may be null, as the surface's backup snapshot.
        if (CyberPlayerCore.mSurface != null) {
            CyberPlayerCore.mSurface.setBackUpSnapShot(CyberPlayerCore.mFrameData);
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        CyberPlayerCore.mHasSurface = false;
        if (CyberPlayerCore.mState != PlayerState.PLAYER_IDLE && CyberPlayerCore.mSurface != null) {
            // With no saved frame, a copy is made only if the VP buffer exists and haveUpdateText
            // is true; otherwise mFrameData stays null.
            if (CyberPlayerCore.mFrameData == null) {
                ByteBuffer video_width = CyberPlayerCore.mSurface.getVPBuf();
                boolean j = CyberPlayerCore.mSurface.haveUpdateText();
                if (video_width != null && j) {
                    video_width.position(0);
                    // video width rounded up to a multiple of 32
                    int i = CyberPlayerCore.mVideoWidth + 31 >> 5 << 5;
                    CyberPlayerCore.mFrameData = new byte[video_width.capacity()];
                    // The copy starts at the position reset above and takes stride times height
                    // times 3/2 bytes, so stride 1280 and height 720 copy 1382400 bytes into an
                    // array sized to the buffer capacity.
                    video_width.get(CyberPlayerCore.mFrameData, 0, i * CyberPlayerCore.mVideoHeight * 3 / 2);
                }
            } else {
                ByteBuffer video_width1 = CyberPlayerCore.mSurface.getVPBuf();
                if (video_width1 != null) {
                    video_width1.position(0);
                    // Same stride as above. Addition binds tighter than the shifts, so width 1270
                    // gives (1301 >> 5) << 5 = 1280.
                    int k = CyberPlayerCore.mVideoWidth + 31 >> 5 << 5;
                    // The saved array is reused unless it is smaller than the buffer capacity; in
                    // that case it is reallocated to that capacity.
                    if (CyberPlayerCore.mFrameData.length < video_width1.capacity()) {
                        CyberPlayerCore.mFrameData = null;
                        CyberPlayerCore.mFrameData = new byte[video_width1.capacity()];
                    }

                    if (CyberPlayerCore.mFrameData != null) {
                        video_width1.get(CyberPlayerCore.mFrameData, 0, k * CyberPlayerCore.mVideoHeight * 3 / 2);
                    }
                }
            }
        }

        // Refreshes the backup snapshot with the frame just captured, or with the old one if no
        // copy was made.
        if (CyberPlayerCore.mSurface != null) {
            CyberPlayerCore.mSurface.setBackUpSnapShot(CyberPlayerCore.mFrameData);
        }

        // The byte buffer is destroyed on SDK below 16 or with render mode 0 or 1, but never while
        // mKeepSurface is set.
        if ((Build.VERSION.SDK_INT < 16 || CyberPlayerCore.mRenderMode == 1 || CyberPlayerCore.mRenderMode == 0) && CyberPlayerCore.mSurface != null && !CyberPlayerCore.mKeepSurface) {
            CyberPlayerCore.mSurface.destroyByteBuffer();
        }

        // Detaches the native VP target buffer unless mKeepSurface is set, whatever the render
        // mode.
        if (!CyberPlayerCore.mKeepSurface) {
            CyberPlayerCore.nativeDetachVpTargetBuf();
        }

        // On SDK 16 and up with other render modes, the VP buffer is kept in mVpBuffer. When the
        // player is idle and mKeepSurface is off, the surface is recycled and both references are
        // cleared.
        if (Build.VERSION.SDK_INT >= 16 && CyberPlayerCore.mRenderMode != 1 && CyberPlayerCore.mRenderMode != 0) {
            if (CyberPlayerCore.mSurface != null) {
                CyberPlayerCore.mVpBuffer = CyberPlayerCore.mSurface.getVPBuf();
                if (!CyberPlayerCore.mKeepSurface && CyberPlayerCore.mState == PlayerState.PLAYER_IDLE) {
                    Logger.error("CyberPlayerCore", "GREEN--surfaceDestroyed mCPSurface.recycle() 2782");
                    CyberPlayerCore.mSurface.recycle();
                    CyberPlayerCore.mSurface = null;
                    CyberPlayerCore.mVpBuffer = null;
                }
            }
        } else if (CyberPlayerCore.mSurface != null && !CyberPlayerCore.mKeepSurface) {
            ;
        }

        // Runs last, after the frame copy and buffer release, and is skipped if the surface was
        // recycled above.
        if (CyberPlayerCore.mSurface != null) {
            CyberPlayerCore.mSurface.OnSurfaceDestroyed();
        }

    }
}
