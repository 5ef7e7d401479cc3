/*
 * Carries a video's duration, download link, size, md5 and play source, filled from JSON by Gson
 * and passed between Android components as a Parcelable.
 */
package com.baidu.cloudenterprise.preview.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

public class VideoDurationMetas implements Parcelable, NoProguard {

    private static final String TAG = "VideoDurationMetas";

    public static final Parcelable.Creator<VideoDurationMetas> CREATOR =
            new VideoDurationMetasCreator();

    /**
     * Gson maps the JSON key play_source to this field, and -1 remains when the field is not set.
     */
    @SerializedName("play_source")
    public int playModle = -1;

    public String duration;
    public String dlink;
    public String size;
    public String md5;


    protected VideoDurationMetas() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, four strings then the int;
     * reordering either side corrupts every field after the change.
     */
    public VideoDurationMetas(final Parcel parcel) {
        this.duration = parcel.readString();
        this.dlink = parcel.readString();
        this.size = parcel.readString();
        this.md5 = parcel.readString();
        this.playModle = parcel.readInt();
    }

    @Override
    public String toString() {
        StringBuilder sbBuilder = new StringBuilder();

        sbBuilder.append("TAG:" + TAG);
        sbBuilder.append(", duration:").append(duration);
        sbBuilder.append(",dlink:").append(dlink);
        sbBuilder.append(" size: ").append(size);
        sbBuilder.append(" md5: ").append(md5);
        sbBuilder.append("playModle:").append(playModle);
        return sbBuilder.toString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(duration);
        parcel.writeString(dlink);
        parcel.writeString(size);
        parcel.writeString(md5);
        parcel.writeInt(playModle);
    }

}
