/*
 * Holds the latest-version information returned by the server and carries it between components as
 * a Parcelable. Gson fills the public fields from the JSON response by field name, with
 * force_update and version_code mapped through SerializedName. writeToParcel and the Parcel
 * constructor must keep the same field order for an object to survive a round trip.
 */
package com.baidu.cloudenterprise.versionupdate.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * the model referenced to the latest version information
 */
public class Version implements Parcelable{
    public String version;
    public String detail;
    public String title;
    public String url;
    /**
     * Filled only from JSON and never written to the parcel, so a Version rebuilt from a Parcel
     * has errno 0.
     */
    public int errno;
    @SerializedName("force_update")
    public int forceUpdate;
    @SerializedName("version_code")
    public int versionCode;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    public Version(Parcel in) {
        this.version = in.readString();
        this.detail = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.forceUpdate = in.readInt();
        this.versionCode = in.readInt();
    }

    public Version() {
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("'errno':");
        builder.append(errno);
        builder.append(", 'version':");
        builder.append(version);
        builder.append(", 'detail':");
        builder.append(detail);
        builder.append(", 'url':");
        builder.append(url);
        builder.append(", 'force_update':");
        builder.append(forceUpdate);
        builder.append(", versionCode:");
        builder.append(versionCode);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.detail);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeInt(this.forceUpdate);
        dest.writeInt(this.versionCode);
    }

    /**
     * Android uses this static CREATOR to rebuild Version objects, such as the one
     * CheckVersionTask puts into its result Bundle.
     */
    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }

        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }
    };

}
