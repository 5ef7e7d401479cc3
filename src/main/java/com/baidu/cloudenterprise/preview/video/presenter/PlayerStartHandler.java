/*
 * Starts playback when message 10000 arrives. It first seeks to any pending resume position, then
 * to any pending play position, and clears each one after use. It then starts the video view and
 * marks the player as preparing. The presenter is held weakly, so a late message is dropped.
 */
package com.baidu.cloudenterprise.preview.video.presenter;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PlayerStartHandler extends Handler
{
    private WeakReference<VideoPlayerPresenter> presenterRef;

    public PlayerStartHandler(VideoPlayerPresenter presenter)
    {
        this.presenterRef = new WeakReference<VideoPlayerPresenter>(presenter);
    }

    public void handleMessage(Message message)
    {
        VideoPlayerPresenter presenter = this.presenterRef.get();
        if (presenter == null)
        {
            return;
        }

        switch (message.what)
        {
            case 10000:
                if (presenter.resumePosition > 0)
                {
                    presenter.videoView.seekTo(presenter.resumePosition);
                    presenter.resumePosition = 0;
                }

                // When both positions are set, the play position is sought last and so wins; it is
                // also kept as lastSeekTarget.
                if (presenter.playPosition > 0)
                {
                    presenter.videoView.seekTo(presenter.playPosition);
                    presenter.lastSeekTarget = presenter.playPosition;
                    presenter.playPosition = 0;
                }
                presenter.videoView.start();
                presenter.playerStatus = VideoPlayerPresenter.PLAYER_STATUS.PLAYER_PREPARING;
            default:
                break;
        }
    }
}
