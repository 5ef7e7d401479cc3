/*
 * Rebuilds LocalVideoSource objects from a Parcel through its Parcel constructor, and makes typed
 * arrays whose slots all start as null.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LocalVideoSource的Parcel实现
 */
final class LocalVideoSourceCreator implements Parcelable.Creator<LocalVideoSource>{

    @Override
    public LocalVideoSource[] newArray(int size) {
        return new LocalVideoSource[size];
    }

    @Override
    public LocalVideoSource createFromParcel(Parcel in) {
        return new LocalVideoSource(in);

    }

}
