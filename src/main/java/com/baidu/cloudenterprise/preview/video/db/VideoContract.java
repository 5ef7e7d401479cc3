/*
 * Defines the video provider's authority, its base content URI and the columns read for playback
 * records, which the URI builders and the provider share.
 */
package com.baidu.cloudenterprise.preview.video.db;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

/**
 * 视频DB Contract
 */
public class VideoContract implements BaseContract {

    public static final String authority = DB_CONSTANT + ".video";
    public static final Uri contentUri = Uri.parse("content://" + authority);

    /**
     * 视频记录查询的列
     */
    public interface VideoRecorderQuery {
        String[] PROJECTION =
                {

                "_id", "video_name", "video_position"

                };
    }
}
