/*
 * Describes the target of a move or copy: path, name, duplicate policy, and source and target
 * owner uk values. It is a Response subtype that also travels through Android parcels, with
 * MoveCopyFileCreator calling the parcel constructor to rebuild it.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.kernel.net.Response;

/**
 * fileManager目标文件信息
 * 
 */
public class MoveCopyFile extends Response implements Parcelable {
    public String path; // 文件路径
    public String name; // 文件名称
    public String ondup; // 文件重复时处理策略
    public long mToOwnerUk;
    public long mFromOwnerUk;

    public static final Parcelable.Creator<MoveCopyFile> CREATOR = new MoveCopyFileCreator();

    /**
     * The arguments give the source owner before the target owner, while the parcel stores the
     * target owner first.
     */
    public MoveCopyFile(String path, String name, long fromOwnerUk, long toOwnerUk, String ondup) {
        this.path = path;
        this.name = name;
        this.ondup = ondup;
        this.mFromOwnerUk = fromOwnerUk;
        this.mToOwnerUk = toOwnerUk;
    }

    /**
     * Path, name, ondup and both owner uk fields are read, in the order writeToParcel writes them.
     */
    public MoveCopyFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        ondup = in.readString();
        mToOwnerUk = in.readLong();
        mFromOwnerUk = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(ondup);
        // Target owner goes before source owner; swapping these without changing the parcel
        // constructor would exchange the two uk values.
        dest.writeLong(mToOwnerUk);
        dest.writeLong(mFromOwnerUk);
    }
}
