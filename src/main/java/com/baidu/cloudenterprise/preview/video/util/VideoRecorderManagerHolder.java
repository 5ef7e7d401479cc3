/*
 * Holds the single VideoRecorderManager, created when this holder class is first initialized.
 */
package com.baidu.cloudenterprise.preview.video.util;

class VideoRecorderManagerHolder {
    static VideoRecorderManager instance = new VideoRecorderManager();
}
