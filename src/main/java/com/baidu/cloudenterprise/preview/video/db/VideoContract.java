package com.baidu.cloudenterprise.preview.video.db;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

/**
 * 视频DB Contract
 */
public class VideoContract implements BaseContract {

    /**
     * Every URI of the video provider is built from this authority.
     */
    public static final String authority = DB_CONSTANT + ".video";
    public static final Uri contentUri = Uri.parse("content://" + authority);
}
