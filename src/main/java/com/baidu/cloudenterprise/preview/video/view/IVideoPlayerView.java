/*
 * Declares what a video player screen offers on top of IView: its host Activity, setup of the
 * control operations from an array of operation types plus one handler, and callbacks for the
 * resume-position hint, the quality and volume popups, control visibility, pausing when not logged
 * in, popups, the action bar and the title.
 */
package com.baidu.cloudenterprise.preview.video.view;

import android.app.Activity;

import com.baidu.cloudenterprise.preview.video.source.IVideoOperation;
import com.baidu.cloudenterprise.preview.video.source.IVideoOperation.VideoOperationType;
import com.baidu.cloudenterprise.widget.IView;

public interface IVideoPlayerView extends IView {

    public Activity getActivity();

    public void initControlOperation(VideoOperationType[] list, IVideoOperation operation);

    public void showLastPostionRecorderHint();

    public void onQualityBoxClick(boolean show);

    public void onVoiceSeekBarClick(boolean show);

    public void onControlViewStateChanged(boolean isShown);

    public void onPauseWithUnLogin();

    public void onPopupShow();

    public void showActionBar(boolean show);

    public void showVideoTitle(String title);

}
