/*
 * Declares the callbacks a video player panel implements: handing out its BVideoView, reporting
 * whether the page has exited or is still available, and reacting to loading, preparation,
 * seeking, completion, errors, quality changes, play-button state, login checks and online-play
 * status. It holds no state; when and in what order these are called is up to the caller.
 */
package com.baidu.cloudenterprise.preview.video.view;

import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.baidu.cyberplayer.core.BVideoView;

public interface IVideoPlayerPanelView {

    /**
     * The only member that hands out a player library type rather than a primitive or app type.
     */
    public BVideoView getBVideoView();

    /**
     * 检查页面是否被销毁
     * 
     * @return 如果销毁了就返回true，否则返回false
     */
    public boolean checkPageHasExit();

    /**
     * 视频加载开始
     */
    public void onLoadingStart();

    /**
     * 视频加载完毕
     */
    public void onLoadingEnd();

    public void showProgressView();

    public void updateLoadingText(int id);

    public void onLoadingStartWithText(String loadingText);

    public void onCompletion(boolean manual);

    public void onStartForbid();

    public void onPrepared();

    public void onJudgeWhetherNeedToLogin(int errcode, boolean showDialog);

    public void onUpdateQuality(VideoPlayQuality quality);

    public void onPlayButtonStateChange(boolean isPlay);

    public boolean checkPageAvailable();

    public void onSeekComplete();

    public void onErrorCompletion(int limitLength);

    public void onError(int cloudErrcode);

    public void onUpdateIsOnlinePlay(boolean isOnView);
}
