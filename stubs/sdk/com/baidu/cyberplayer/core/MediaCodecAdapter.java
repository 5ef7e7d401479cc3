package com.baidu.cyberplayer.core;

import android.view.Surface;

/**
 * Stand-in for the video engine's hardware-decoder bridge: keeps the surface the decoder would
 * render to.
 */
public class MediaCodecAdapter {

    private static volatile Surface configSurface;

    public static void setConfigSurface(Surface surface) {
        configSurface = surface;
    }
}
