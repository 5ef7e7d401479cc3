package com.baidu.cloudenterprise.preview.video;

/**
 * 当前视频播放品质
 */
public enum VideoPlayerConstants$VideoPlayQuality {
    /**
     * Only two play qualities exist, so any check on quality has exactly two cases.
     */
    ORIGINAL, //原画
    SMOOTH    //流畅
}
