/*
 * Describes one item in a batch file-manager task: source and target paths, a plain path, a
 * per-item error code, metadata for the source and target, owner ids for each side, and a file id.
 * Gson fills every field from JSON. As a Parcelable, it writes and reads only from, to, path,
 * errorCode, fromMeta and toMeta, in that order. The owner ids and fsid are not part of the
 * parcel.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileManagerTaskListInfoResponse implements Parcelable {

    private static final String TAG = "FileManagerTaskListInfoResponse";

    public static final Parcelable.Creator<FileManagerTaskListInfoResponse> CREATOR = new Parcelable.Creator<FileManagerTaskListInfoResponse>() {
        public FileManagerTaskListInfoResponse[] newArray(int size) {
            return new FileManagerTaskListInfoResponse[size];
        }

        public FileManagerTaskListInfoResponse createFromParcel(Parcel source) {
            return new FileManagerTaskListInfoResponse(source);
        }
    };
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
    @SerializedName("path")
    public String path;
    @SerializedName("error_code")
    public int errorCode;
    @SerializedName("from_meta")
    public FileMetaInfo fromMeta;
    @SerializedName("to_meta")
    public FileMetaInfo toMeta;
    /** 文件夹所属用户（成员）的ID **/
    @SerializedName("from_uk")
    public long fromOwnerUk;
    /** 文件夹所属用户（成员）的ID **/
    @SerializedName("to_uk")
    public long toOwnerUk;
    /** 文件id **/
    @SerializedName("fs_id")
    public long fsid;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order writeToParcel writes; the two metadata objects use
     * FileMetaInfo's class loader, so either one may come back null if it was written as null.
     */
    public FileManagerTaskListInfoResponse(Parcel in) {
        from       = in.readString();
        to        = in.readString();
        path       = in.readString();
        errorCode  = in.readInt();
        fromMeta   = in.readParcelable(FileMetaInfo.class.getClassLoader());
        toMeta   = in.readParcelable(FileMetaInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(path);
        dest.writeInt(errorCode);
        // Flag 0 writes each metadata object as-is; null is allowed and comes back as null.
        dest.writeParcelable(fromMeta, 0);
        dest.writeParcelable(toMeta, 0);
    }
}
