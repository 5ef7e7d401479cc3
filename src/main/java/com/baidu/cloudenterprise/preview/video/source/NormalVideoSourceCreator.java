/*
 * Rebuilds NormalVideoSource objects from a Parcel by delegating to its Parcel constructor, and
 * makes typed arrays whose slots all start as null.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * NormalVideoSource的Parcel实现
 */
final class NormalVideoSourceCreator implements Parcelable.Creator<NormalVideoSource>{

    @Override
    public NormalVideoSource[] newArray(int size) {
        return new NormalVideoSource[size];
    }

    @Override
    public NormalVideoSource createFromParcel(Parcel in) {
        return new NormalVideoSource(in);

    }

}
