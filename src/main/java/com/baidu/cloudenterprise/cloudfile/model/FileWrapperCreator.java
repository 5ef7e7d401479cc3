/*
 * Recreates FileWrapper instances from a Parcel for FileWrapper.CREATOR. The untyped
 * Parcelable.Creator methods delegate to typed helpers that call the Parcel constructor and
 * allocate FileWrapper arrays.
 */
package com.baidu.cloudenterprise.cloudfile.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FileWrapperCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createWrapper(source);
    }

    public FileWrapper createWrapper(Parcel source) {
        return new FileWrapper(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public FileWrapper[] createArray(int size) {
        return new FileWrapper[size];
    }
}
