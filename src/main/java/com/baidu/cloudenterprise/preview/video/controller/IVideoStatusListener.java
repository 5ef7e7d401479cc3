/*
 * Receives the outcome of gathering video play info: onPrepare as loading starts, then either the
 * assembled info or an error code with a message.
 */
package com.baidu.cloudenterprise.preview.video.controller;

import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoInfoError;
import com.baidu.cloudenterprise.preview.video.model.FinalVideoPlayInfo;

/**
 * 视频播放信息获取监听器
 * 
 */
public interface IVideoStatusListener {
    public abstract void onInfoReady(FinalVideoPlayInfo info);

    public abstract void onError2(VideoInfoError errorCode, String error);

    void onPrepare();
}
