/*
 * Rebuilds TransmitVideoSource objects from a Parcel by delegating to its Parcel constructor, and
 * makes typed arrays whose slots all start as null.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TransmitVideoSource的Parcel实现
 */
final class TransmitVideoSourceCreator implements Parcelable.Creator<TransmitVideoSource>{

    @Override
    public TransmitVideoSource[] newArray(int size) {
        return new TransmitVideoSource[size];
    }

    @Override
    public TransmitVideoSource createFromParcel(Parcel in) {
        return new TransmitVideoSource(in);

    }

}
