/*
 * Dispatches UI messages to a video player panel fragment on this handler's thread. Each message
 * code maps to one or more fragment calls, such as refreshing progress, showing or hiding the
 * loading view, ending playback or reporting an error. The fragment is looked up again for every
 * message, so messages that arrive after it has been collected are dropped. Codes that are not
 * listed fall to the default branch and are ignored.
 */
package com.baidu.cloudenterprise.preview.video;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 用于视频UI刷新
 */
class VideoPlayerHandler extends Handler {
    // 使用弱引用，避免持有 fragment 导致其不能及时回收
    private final WeakReference<VideoPlayerPanelFragment> fragmentRef;

    public VideoPlayerHandler(VideoPlayerPanelFragment fragment) {
        fragmentRef = new WeakReference<VideoPlayerPanelFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoPlayerPanelFragment mContinueFragment = fragmentRef.get();
        if (mContinueFragment != null) {
            switch (msg.what) {
            case 1:
                mContinueFragment.refreshUIProgress();
                break;
            case 2:
                // Code 2 first removes any queued code 1 messages from the fragment's UI handler
                // and then closes the host activity. Nothing happens when that handler is null.
                if (mContinueFragment.mUIHandler != null) {
                    mContinueFragment.mUIHandler.removeMessages(1);
                    mContinueFragment.getActivity().finish();
                }
                break;
            case 4:
                mContinueFragment.showProgressView();
                break;
            case 5:
                mContinueFragment.hideProgressView();
                break;
            case 7:
                // The flag comes from the message bundle, and an absent key reads as false.
                boolean isReleaseWakeLock = msg.getData().getBoolean("releaseWakeLock");
                mContinueFragment.playComplete(isReleaseWakeLock);
                break;
            case 8:
                mContinueFragment.onError(0);
                break;
            // Code 10 restores the panel after loading: it hides the spinner, re-enables the
            // controls, refreshes progress and calls the play-button change with false.
            case 10:
                mContinueFragment.hideProgressView();
                mContinueFragment.setVideoPlayerPanelViewEnable(true);
                mContinueFragment.refreshUIProgress();
                mContinueFragment.onPlayButtonStateChange(false);
                break;
            case 14:
                mContinueFragment.onPlayButtonStateChange(false);
                if (mContinueFragment.mVideoPlayerView != null) {
                    mContinueFragment.mVideoPlayerView.onPauseWithUnLogin();
                }
                break;
            case 13:
                mContinueFragment.updateLoadingPersent(msg.getData().getString("loading_key"));
                break;
            case 12:
                mContinueFragment.showFlowAlertDialog();
                break;
            default:
                break;
            }
        }
    }
}
