/*
 * Collects each log object the player reports into the presenter's videoStatistics.sdkStats; the
 * object is dropped when it is null or when no statistics holder exists yet.
 */
package com.baidu.cloudenterprise.preview.video.presenter;

import com.baidu.cyberplayer.core.BVideoView;

import org.json.JSONObject;

class ReportLogListener implements BVideoView.OnReportLogListener
{
    final VideoPlayerPresenter target;

    ReportLogListener(VideoPlayerPresenter videoPlayerPresenter)
    {
        target = videoPlayerPresenter;
    }

    @Override
    public void onReportLog(JSONObject jsonObject)
    {
        if (jsonObject == null || target.videoStatistics == null)
        {
            return;
        }

        target.videoStatistics.sdkStats.put(jsonObject);
    }
}
