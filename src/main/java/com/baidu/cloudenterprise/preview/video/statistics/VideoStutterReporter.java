/*
 * Sends a VideoPlaybackStats summary as a video_stutter event to the VIDEO statistics channel. It
 * sends only when the stats produce JSON and the server feature flag uploadVideoStats is non-zero.
 */
package com.baidu.cloudenterprise.preview.video.statistics;

import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.statistics.StatisticsEngine;

/**
 * Description: 上报带有卡顿统计数据的统计类.
 */

public class VideoStutterReporter {

    /** 进行数据上报。
     *
     * @param videoPlaybackStats 带有统计信息的描述类。
     */
    public void reportStutter(VideoPlaybackStats videoPlaybackStats) {
        // toJson is rebuilt on each call here and below, and each build sorts every stutter's
        // speed list again.
        if (videoPlaybackStats == null || videoPlaybackStats.toJson() == null) {
            return;
        }

        if (ServerFeatureConfig.getInstance().uploadVideoStats == 0) {
            return;
        }

        videoPlaybackStats.toJson().toString();
        StatisticsEngine.getInstance().getStats(StatisticsEngine.StatsType.VIDEO).logEventWithParam("video_stutter", videoPlaybackStats.toJson().toString());
    }

}
