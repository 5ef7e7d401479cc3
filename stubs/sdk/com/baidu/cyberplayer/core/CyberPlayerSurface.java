package com.baidu.cyberplayer.core;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the video engine's render surface. The native decoder writes frames into its video
 * plane buffer (YUV 4:2:0, rows padded to 32) and it draws them with GL; this one keeps the buffer,
 * the display settings and the saved frame, and draws nothing.
 */
public class CyberPlayerSurface extends SurfaceView {

    /** GL ES 2.0 rendering (YUV planes); false means RGB565 frames. */
    public boolean mGL20Support = true;

    private ByteBuffer vpBuffer;
    private int displayMode = 2;
    private int rotateAngle;
    private boolean textureUpdated;
    private byte[] backupSnapshot;

    public CyberPlayerSurface(Context context) {
        super(context);
    }

    /** Resets what the last playback left: rotation and the "frame drawn" flag. */
    public void init() {
        rotateAngle = 0;
        textureUpdated = false;
    }

    public Surface getSurface() {
        return getHolder().getSurface();
    }

    public ByteBuffer getVPBuf() {
        return vpBuffer;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setRotateAngle(int angle) {
        rotateAngle = angle;
    }

    /** Allocates the plane buffer for a frame of that size. */
    public void createVPTex(int width, int height, int flags) {
        int stride = (width + 31) >> 5 << 5;
        vpBuffer = ByteBuffer.allocateDirect(stride * height * 3 / 2).order(ByteOrder.nativeOrder());
        textureUpdated = false;
    }

    /** Takes the decoder's buffer when given one, else allocates it as createVPTex does. */
    public void setVideoDims(int width, int height, int flags, ByteBuffer buffer) {
        if (buffer != null) {
            vpBuffer = buffer;
            textureUpdated = false;
        } else {
            createVPTex(width, height, flags);
        }
    }

    public void updateVPTex(int rotate) {
        rotateAngle = rotate;
        textureUpdated = true;
    }

    public void onFrameUpdate() {
        textureUpdated = true;
    }

    /** Whether a frame has been drawn since the buffer was made. */
    public boolean haveUpdateText() {
        return textureUpdated;
    }

    /** Restores the saved frame into a new buffer of the same size. */
    public void checkShouldCreatTexture() {
        if (backupSnapshot != null && vpBuffer != null) {
            vpBuffer.position(0);
            vpBuffer.put(backupSnapshot, 0, Math.min(backupSnapshot.length, vpBuffer.capacity()));
            vpBuffer.position(0);
        }
    }

    public void setBackUpSnapShot(byte[] snapshot) {
        backupSnapshot = snapshot;
    }

    public void destroyVPTex() {
        textureUpdated = false;
    }

    public void destroyByteBuffer() {
        vpBuffer = null;
    }

    public void OnSurfaceDestroyed() {
        textureUpdated = false;
    }

    public void recycle() {
        vpBuffer = null;
        backupSnapshot = null;
        textureUpdated = false;
    }
}
