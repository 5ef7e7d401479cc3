/*
 * Provides the Parcelable factory behind MoveCopyFile.CREATOR, rebuilding instances through the
 * parcel constructor and making sized arrays whose slots start null.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MoveCopyFileCreator implements Parcelable.Creator<MoveCopyFile> {

    @Override
    public MoveCopyFile[] newArray(int size) {
        return new MoveCopyFile[size];
    }

    @Override
    public MoveCopyFile createFromParcel(Parcel in) {
        return new MoveCopyFile(in);
    }

}
