package com.baidu.cloudenterprise.preview.video.callback;

/**
 * 视频播放记录回调函数
 *
 */
public interface VideoRecorderCallBack {
}
