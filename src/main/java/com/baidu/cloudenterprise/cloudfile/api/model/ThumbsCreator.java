/*
 * Provides the Parcelable factory behind Thumbs.CREATOR, rebuilding instances through the parcel
 * constructor and allocating sized arrays.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ThumbsCreator implements Parcelable.Creator<Thumbs> {

    @Override
    public Thumbs[] newArray(int size) {
        return new Thumbs[size];
    }

    @Override
    public Thumbs createFromParcel(Parcel in) {
        return new Thumbs(in);
    }

}
