/*
 * Carries the size, modification time and folder flag of one side of a batch task item, as used by
 * FileManagerTaskListInfoResponse. It is Parcelable, reading and writing long, long, int in
 * matching order, and it prints itself as a small JSON-like string.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileMetaInfo implements Parcelable {

    private static final String TAG = "FileMetaInfo";

    public static final Parcelable.Creator<FileMetaInfo> CREATOR = new Parcelable.Creator<FileMetaInfo>() {
        public FileMetaInfo[] newArray(int size) {
            return new FileMetaInfo[size];
        }

        public FileMetaInfo createFromParcel(Parcel source) {
            return new FileMetaInfo(source);
        }
    };
    public long size;
    public long mtime;
    public int isdir;

    @Override
    public int describeContents() {
        return 0;
    }

    public FileMetaInfo(Parcel in) {
        size   = in.readLong();
        mtime  = in.readLong();
        isdir  = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeLong(mtime);
        dest.writeInt(isdir);
    }

    /**
     * Builds the string from the three fields; size 10, mtime 5 and isdir 0 give {'size':10,
     * 'mtime':5, 'isdir':0}.
     */
    @Override
    public String toString() {
        return "{'size':" + size + ", 'mtime':" + mtime + ", 'isdir':" + isdir + "}";
    }
}
