/*
 * Records each network speed value the player reports by appending it to the presenter's
 * stutterTimes collection, one entry per update.
 */
package com.baidu.cloudenterprise.preview.video.presenter;

import com.baidu.cyberplayer.core.BVideoView;

class NetworkSpeedListener implements BVideoView.OnNetworkSpeedListener
{
    final VideoPlayerPresenter target;

    NetworkSpeedListener(VideoPlayerPresenter videoPlayerPresenter)
    {
        target = videoPlayerPresenter;
    }

    @Override
    public void onNetworkSpeedUpdate(int speed)
    {
        target.stutterTimes.add(speed);
    }
}
