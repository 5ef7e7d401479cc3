/*
 * Mutable holder for the settings of one playback: source URL, title, whether the source is
 * online, quality, last position and md5. Each field is set through its own setter without
 * validation, and toString prints all six on one line.
 */
package com.baidu.cloudenterprise.preview.video.model;

import com.baidu.cloudenterprise.kernel.util.NoProguard;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;

public class FinalVideoPlayInfo implements NoProguard {

    private static final String TAG = "FinalVideoPlayInfo";

    private String mUrl;
    private String mTitle;
    /**
     * Online starts false, quality starts at ORIGINAL and the last position at 0 until a setter
     * changes them, while url, title and md5 stay null until set.
     */
    private boolean mIsOnline = false;
    private VideoPlayQuality mQuality = VideoPlayQuality.ORIGINAL;
    private int mLastPostion = 0;
    private String mMd5;

    public FinalVideoPlayInfo() {
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public VideoPlayQuality getQuality() {
        return mQuality;
    }

    public void setQuality(VideoPlayQuality quality) {
        this.mQuality = quality;
    }

    public int getLastPostion() {
        return mLastPostion;
    }

    public void setLastPostion(int lastPostion) {
        this.mLastPostion = lastPostion;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public void setIsOnline(boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, because StringBuilder.append of a null String
        // appends "null".
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append("[FinalVideoPlayInfo]  ");
        sbBuilder.append(" url:").append(getUrl());
        sbBuilder.append("   title:").append(getTitle());
        sbBuilder.append("   isOnline:").append(isOnline());
        sbBuilder.append("   quality:").append(getQuality());
        sbBuilder.append("   lastPostion:").append(getLastPostion());
        sbBuilder.append("   md5:").append(getMd5());
        return sbBuilder.toString();
    }
}
