/*
 * Callback that receives the player and an int when crop preview initializes.
 */
package com.baidu.cyberplayer.core;

public interface CropPreviewListener {
    public abstract void onCropPreviewInit(CyberPlayerCore dcplayer, int i);
}
