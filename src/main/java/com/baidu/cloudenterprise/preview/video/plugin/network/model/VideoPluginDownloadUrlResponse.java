/*
 * Holds a server reply that carries a download URL, an md5 value and a version string named sover,
 * which Gson maps through the SerializedName annotations on top of the fields inherited from
 * Response. Only url crosses a Parcel. After unparcelling, md5, soVersion and errorMsg keep their
 * defaults.
 */
package com.baidu.cloudenterprise.preview.video.plugin.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class VideoPluginDownloadUrlResponse extends Response implements Parcelable {
    private static final String TAG = "VideoPluginDownloadUrlResponse";

    @SerializedName("url")
    public String url;

    @SerializedName("md5")
    public String md5;

    @SerializedName("sover")
    public String soVersion;

    public String errorMsg = "unknown";

    public static final Parcelable.Creator<VideoPluginDownloadUrlResponse> CREATOR = new Parcelable.Creator<VideoPluginDownloadUrlResponse>() {

            @Override
            public VideoPluginDownloadUrlResponse[] newArray(int size) {

                return new VideoPluginDownloadUrlResponse[size];
            }

            @Override
            public VideoPluginDownloadUrlResponse createFromParcel(Parcel source) {
                return new VideoPluginDownloadUrlResponse(source);
            }
        };

    public VideoPluginDownloadUrlResponse() {
    }

    /**
     * Reads only url, which matches the single string that writeToParcel writes.
     */
    public VideoPluginDownloadUrlResponse(Parcel in) {
        url = in.readString();
    }

    /**
     * Sets only the message; url, md5 and soVersion stay null.
     */
    public VideoPluginDownloadUrlResponse(String errMsg) {
        errorMsg = errMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    /**
     * Returns the version as an int, or -1 when sover is null or does not parse; "12" gives 12,
     * while "1.2" throws NumberFormatException and gives -1.
     */
    public int getSOVersion() {
        int soVersionInt = -1;
        if (soVersion != null) {
            try {
                soVersionInt = Integer.parseInt(soVersion);
            } catch (Exception e) {
                // not a number, keep -1
            }
        }
        return soVersionInt;
    }

}
