/*
 * Gathers what is needed to play a video from a video source and reports it once three pieces are
 * in: a play URL, a title and a last play position. startTask resets the ready flags and creates a
 * fresh info object, then asks the source for the play path and file extension. The source answers
 * through the callback methods here, which fill the info object, set their flag and call
 * notifyIfReady. When no local URL fits the quality, the URL is fetched online instead, and
 * onOnlineInfoFinish sets its flag. The listener hears onPrepare at each start and onInfoReady
 * only when all three flags are true.
 */
package com.baidu.cloudenterprise.preview.video.controller;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoInfoError;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.baidu.cloudenterprise.preview.video.model.FinalVideoPlayInfo;
import com.baidu.cloudenterprise.preview.video.source.IVideoSource;

public class VideoPlayInfoController extends BaseVideoController {
    private IVideoStatusListener listener;
    private IVideoSource videoSource;

    private Context context;
    private boolean urlReady = false;
    private boolean titleReady = false;
    private boolean historyReady = false;
    private FinalVideoPlayInfo playInfo;
    private VideoPlayQuality quality;

    public VideoPlayInfoController() {

    }

    @Override
    public void startTask(Context context, IVideoSource videoSource, IVideoStatusListener videoStatusListener,
            VideoPlayQuality quality) {
        // Null arguments keep the values from an earlier start, so a restart can pass only what
        // changes.
        if (context != null) {
            this.context = context;
        }
        if (videoSource != null) {
            this.videoSource = videoSource;
        }
        if (videoStatusListener != null) {
            this.listener = videoStatusListener;
        }
        if (quality != null) {
            this.quality = quality;
        }
        // A new info object per start keeps values from a previous video out of this one.
        playInfo = new FinalVideoPlayInfo();
        if (this.listener != null) {
            this.listener.onPrepare();
        }
        
        // Flags are cleared before the loads start so that readiness reflects only this run's
        // callbacks.
        urlReady = false;
        titleReady = false;
        historyReady = false;
        if (this.videoSource != null) {
            this.videoSource.loadPlayPath(this.context, this);
            this.videoSource.loadFileExtension(this.context, this);
        }
    }

    @Override
    public void onUrlFinish(String url) {
        // With no requested quality, original is used when the URL is non-empty and supported.
        // Otherwise smooth is tried, and it plays the source's stream URL rather than the given
        // one. If neither is supported, the info is marked online and the URL flag stays false.
        // For example, an empty URL skips original and is tested only for smooth.
        if (quality == null) {
            if (!TextUtils.isEmpty(url) && videoSource.isQualitySupported(url, VideoPlayQuality.ORIGINAL)) {
                playInfo.setQuality(VideoPlayQuality.ORIGINAL);
                playInfo.setUrl(url);
                urlReady = true;
            } else if (videoSource.isQualitySupported(url, VideoPlayQuality.SMOOTH)) {
                playInfo.setQuality(VideoPlayQuality.SMOOTH);
                playInfo.setUrl(videoSource.getStreamUrl());
                urlReady = true;
            } else {
                playInfo.setIsOnline(true);
            }

        } else {
            playInfo.setQuality(quality);
            // A requested quality is kept on the info even when it is unsupported; the fallback is
            // the online lookup, not a different quality.
            switch (quality) {
                case ORIGINAL:
                    if (!TextUtils.isEmpty(url) && videoSource.isQualitySupported(url, quality)) {
                        playInfo.setUrl(url);
                        urlReady = true;
                    } else {
                        playInfo.setIsOnline(true);
                    }
                    break;
                case SMOOTH:
                    if (videoSource.isQualitySupported(url, quality)) {
                        playInfo.setUrl(videoSource.getStreamUrl());
                        urlReady = true;
                    } else {
                        playInfo.setIsOnline(true);
                    }
                    break;
            }
        }
        // Online mode leaves URL readiness to onOnlineInfoFinish. notifyIfReady below still runs,
        // but it cannot pass while urlReady is false.
        if (playInfo.isOnline()) {
            videoSource.loadOnlineInfo(context, this);
        }
        notifyIfReady();
    }

    @Override
    public void onOnlineInfoFinish(String path) {
        String logMsg = "video RF_DBG onGetOnlineVideoInfoFinish url:" + path;
        // Without a requested quality, the source's own play quality decides. Original uses the
        // online path, while smooth again uses the stream URL.
        VideoPlayQuality lq = null;
        if (quality == null) {
            lq = videoSource.getPlayQuality();
        } else {
            lq = quality;
        }
        switch (lq) {
            case ORIGINAL:
                playInfo.setQuality(lq);
                playInfo.setUrl(path);
                break;
            case SMOOTH:
                playInfo.setQuality(lq);
                playInfo.setUrl(videoSource.getStreamUrl());
                break;
        }
        // The URL counts as ready here whichever quality branch ran.
        urlReady = true;
        notifyIfReady();
    }

    @Override
    public void onTitleFinish(String title) {
        String logMsg = "video RF_DBG onGetVideoTitleFinish title:" + title;
        playInfo.setTitle(title);
        titleReady = true;
        // The cached-play lookup starts only once the title is known, because it takes the title
        // along with the source's md5.
        videoSource.loadCachedPlay(context, title, videoSource.getMd5(context), this);
        notifyIfReady();

    }

    @Override
    public void onHistoryFinish(int lastPosition) {
        String logMsg = "video RF_DBG onGetVideoHistoryFinish lastPostion:" + lastPosition;
        playInfo.setLastPostion(lastPosition);
        historyReady = true;
        notifyIfReady();
    }

    @Override
    public void onError(VideoInfoError errorCode, String error) {
        if (listener != null) {
            listener.onError2(errorCode, error);
        }
    }

    /**
     * Runs after every callback. When all three flags are set, it stamps the md5 and hands the
     * info over. Flags stay true until the next start, so any later callback notifies again.
     */
    public void notifyIfReady() {
        if (urlReady &&
                titleReady &&
                historyReady) {
            if (listener != null) {
                if (playInfo != null) {
                    playInfo.setMd5(videoSource.getMd5(context));
                    listener.onInfoReady(playInfo);
                } else {
                    listener.onError2(VideoInfoError.UNKNOW_ERROR, "null info");
                }
            }
        }
    }


}
