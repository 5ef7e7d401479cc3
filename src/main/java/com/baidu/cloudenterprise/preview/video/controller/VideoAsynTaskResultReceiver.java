/*
 * A ResultReceiver that only stores an async-finish callback next to the Handler given to its base
 * class and exposes it through a getter. It adds no result handling of its own.
 */
package com.baidu.cloudenterprise.preview.video.controller;

import android.os.Handler;
import android.os.ResultReceiver;

public class VideoAsynTaskResultReceiver extends ResultReceiver {
    private IVideoAsynTaskFinishCallbacker finishCallbacker;

    public VideoAsynTaskResultReceiver(Handler handler, IVideoAsynTaskFinishCallbacker finishCallbacker) {
        super(handler);
        this.finishCallbacker = finishCallbacker;
    }

    public IVideoAsynTaskFinishCallbacker getFinishCallbacker() {
        return finishCallbacker;
    }
}
