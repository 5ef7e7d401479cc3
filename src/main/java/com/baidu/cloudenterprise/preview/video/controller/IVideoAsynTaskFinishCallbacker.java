/*
 * Callbacks a video source uses to hand back each asynchronously loaded piece of play info: play
 * URL, online path, title, last play position, or an error.
 */
package com.baidu.cloudenterprise.preview.video.controller;

import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoInfoError;

public interface IVideoAsynTaskFinishCallbacker {

    public abstract void onUrlFinish(String url);

    public abstract void onOnlineInfoFinish(String path);

    public abstract void onTitleFinish(String title);

    public abstract void onHistoryFinish(int lastPosition);

    public abstract void onError(VideoInfoError errorCode, String error);

}
