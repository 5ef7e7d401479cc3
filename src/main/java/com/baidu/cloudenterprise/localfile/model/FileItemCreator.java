/*
 * Parcelable factory behind FileItem.CREATOR. createFromParcel delegates to FileItem's Parcel
 * constructor, and newArray allocates an array of nulls of the requested size.
 */
package com.baidu.cloudenterprise.localfile.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FileItemCreator implements Parcelable.Creator<FileItem> {

    @Override
    public FileItem createFromParcel(Parcel source) {
        return createFileItem(source);
    }

    @Override
    public FileItem[] newArray(int size) {
        return newFileItemArray(size);
    }

    public FileItem[] newFileItemArray(int size) {
        return new FileItem[size];
    }

    public FileItem createFileItem(Parcel parcel) {
        return new FileItem(parcel);
    }
}
