/*
 * Saves a video's play position on a background thread. It updates the stored record for the URL
 * and key if the manager finds one, and otherwise inserts a new record.
 */
package com.baidu.cloudenterprise.preview.video.util;

import android.content.Context;

import com.baidu.cloudenterprise.preview.video.callback.VideoRecorderCallBack;
import com.baidu.cloudenterprise.preview.video.db.VideoRecordStore;

class RecorderQueryTask implements Runnable {
    final VideoRecorderManager outer;
    final VideoRecorderCallBack callback;
    final Context context;
    final String url;
    final String key;
    final VideoRecordStore dao;
    final long time;

    RecorderQueryTask(VideoRecorderManager outer,VideoRecorderCallBack callBack, Context context,
            String url, String key, VideoRecordStore recordStore, long currentPosition){
        this.outer = outer;
        this.callback = callBack;
        this.context = context;
        this.url = url;
        this.key = key;
        this.dao = recordStore;
        this.time = currentPosition;
    }
    @Override
    public void run() {
        // The existence check and the write are separate steps, so they depend on the manager
        // running these tasks one at a time on its single-thread executor.
        if (callback == null) {
            if (outer.hasRecord(context, url, key)) {
                dao.updateRecordPosition(context, url, key, time);
            } else {
                dao.insertRecord(context, url, key, time);
            }
        } else {
            if (outer.hasRecord(context, url, key)) {
                dao.updateRecordPosition(context, url, key, time);
            } else {
                dao.insertRecord(context, url, key, time);
            }
        }
    }
}
