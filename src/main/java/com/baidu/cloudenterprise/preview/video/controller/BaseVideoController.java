/*
 * Template for loading video play info. Both public start overloads are final and funnel into
 * startTask, which subclasses implement. Results come back through the async-finish callbacks
 * declared by the interface this class implements.
 */
package com.baidu.cloudenterprise.preview.video.controller;

import android.content.Context;

import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.baidu.cloudenterprise.preview.video.source.IVideoSource;

public abstract class BaseVideoController implements IVideoAsynTaskFinishCallbacker {

    /**
     * 播放入口
     */
    public final void start(Context context, IVideoSource videoSource, IVideoStatusListener videoStatusListener) {
        // Delegates with a null quality, which leaves the choice to the subclass.
        start(context, videoSource, videoStatusListener, null);

    }

    public final void start(Context context, IVideoSource videoSource, IVideoStatusListener videoStatusListener,
            VideoPlayQuality quality) {
        startTask(context, videoSource, videoStatusListener, quality);
    }

    /*
     * 具体任务的处理
     */
    public abstract void startTask(Context context, IVideoSource videoSource, IVideoStatusListener videoStatusListener,
            VideoPlayQuality quality);

}
