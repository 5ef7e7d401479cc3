/*
 * Carries one snapshot of a plugin install: a status code, an error code, a network-error flag, a
 * progress value and an upgrade flag. Each constructor sets a subset of these and leaves the rest
 * at their field defaults. The object is Parcelable, so the Parcel constructor must read the five
 * values in the order writeToParcel writes them.
 */
package com.baidu.cloudenterprise.preview.video.plugin.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPluginInstallState implements Parcelable {
    private static final String TAG = "VideoPluginInstallState";

    /**
     * Both codes start at Integer.MIN_VALUE and keep it unless the four-argument constructor is
     * used.
     */
    public int mStatusCode = Integer.MIN_VALUE;
    public int mErrorCode = Integer.MIN_VALUE;

    // 是否是网络请求失败
    public boolean mIsNetworkError = false;

    /**
     * Stays at -1 unless the (int, int) constructor sets it.
     */
    public int mProgress = -1;

    public boolean mIsUpgrade = false;


    public static final Parcelable.Creator<VideoPluginInstallState> CREATOR = new Parcelable.Creator<VideoPluginInstallState>() {

        @Override
        public VideoPluginInstallState[] newArray(int size) {
            return new VideoPluginInstallState[size];
        }

        @Override
        public VideoPluginInstallState createFromParcel(Parcel source) {
            return new VideoPluginInstallState(source);
        }
    };

    public VideoPluginInstallState() {
    }


    public VideoPluginInstallState(int statusCode, int errorCode, boolean isNetworkError, boolean isUpgrade) {
        mStatusCode = statusCode;
        mErrorCode = errorCode;
        mIsNetworkError = isNetworkError;
        mIsUpgrade = isUpgrade;
    }

    /**
     * Leaves the error code at Integer.MIN_VALUE, the network flag false and progress at -1.
     */
    public VideoPluginInstallState(int statusCode, boolean isUpgrade) {
        mStatusCode = statusCode;
        mIsUpgrade = isUpgrade;
    }

    /**
     * A call with two int arguments resolves here rather than to the (int, boolean) overload, so
     * only status and progress are set.
     */
    public VideoPluginInstallState(int statusCode, int progress) {
        mStatusCode = statusCode;
        mProgress = progress;
    }

    /**
     * The booleans travel as ints written as 1 or 0, and only 1 reads back as true.
     */
    public VideoPluginInstallState(Parcel in) {
        mStatusCode = in.readInt();
        mErrorCode = in.readInt();
        mIsNetworkError = (in.readInt() == 1);
        mProgress = in.readInt();
        mIsUpgrade = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatusCode);
        dest.writeInt(mErrorCode);
        dest.writeInt(mIsNetworkError ? 1 : 0);
        dest.writeInt(mProgress);
        dest.writeInt(mIsUpgrade ? 1 : 0);
    }

    /**
     * Renders all five fields in one line, including unset defaults such as Integer.MIN_VALUE and
     * -1.
     */
    @Override
    public String toString() {
        String str = "[VideoPluginInstallState] mStatusCode:" + mStatusCode
                + ",mErrorCode :" + mErrorCode
                + ",mIsNetworkError :" + mIsNetworkError
                + ",mProgress :" + mProgress
                + ",mIsUpgrade :" + mIsUpgrade;

        return str;
    }
}
