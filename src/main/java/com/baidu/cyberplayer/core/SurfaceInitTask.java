/*
 * Waits on mSurfaceLock for a surface to exist, then initializes it or reports failure. It pairs
 * with SurfaceCallback.surfaceCreated, which sets mHasSurface and notifies the lock. On failure it
 * clears mSurfaceInitOk, puts the state back to idle and sends event 100 with argument 304.
 */
package com.baidu.cyberplayer.core;

import com.baidu.cyberplayer.utils.Logger;

class SurfaceInitTask implements Runnable {
    final CyberPlayerCore core;

    SurfaceInitTask(CyberPlayerCore dcPlayer) {
        this.core = dcPlayer;
    }

    public void run() {
        synchronized (CyberPlayerCore.mSurfaceLock) {
            try {
                // Bounded at 50 seconds, and skipped when the surface already exists. A timeout
                // or interrupt falls through, and surfaceReady alone decides the outcome.
                if (!CyberPlayerCore.mHasSurface) {
                    CyberPlayerCore.mSurfaceLock.wait(50000L);
                }
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }

        // Read after the lock is released, so a surface created between the wait and this check
        // still counts.
        if (!CyberPlayerCore.mHasSurface) {
            CyberPlayerCore.mSurfaceInitOk = false;
            CyberPlayerCore.mState = PlayerState.PLAYER_IDLE;
            CyberPlayerCore.sendEvent(100, 304, 0);
            Logger.severe("CyberPlayerCore", "surface create fail 1");
        } else if (CyberPlayerCore.mSurface != null) {
            // Init runs before the display mode is applied; both are skipped if mSurface is null,
            // even when a surface exists.
            CyberPlayerCore.mSurface.init();
            CyberPlayerCore.mSurface.setDisplayMode(core.mDisplayMode);
        }

    }
}
