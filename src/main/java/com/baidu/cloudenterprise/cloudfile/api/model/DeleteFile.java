/*
 * Names one file to delete by its path and owner id; Gson serializes it with the path and owner_uk
 * keys. It is Parcelable, and the Parcel constructor reads the string and then the long in the
 * same order writeToParcel writes them.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeleteFile implements Parcelable {

    /** 需要删除的文件路径 **/
    @SerializedName("path")
    public String path;

    @SerializedName("owner_uk")
    public long ownerUk;

    /**
     * Both values are stored as given; a null path is kept and later written to the parcel as
     * null.
     */
    public DeleteFile(String path, long ownerUk) {
        this.path = path;
        this.ownerUk = ownerUk;
    }

    public DeleteFile(Parcel in) {
        this.path = in.readString();
        this.ownerUk = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.ownerUk);
    }

    public static final Creator<DeleteFile> CREATOR = new Creator<DeleteFile>() {
        public DeleteFile[] newArray(int size) {
            return new DeleteFile[size];
        }

        public DeleteFile createFromParcel(Parcel source) {
            return new DeleteFile(source);
        }
    };
}
