/*
 * Lets the Parcelable framework rebuild VideoDurationMetas through its Parcel constructor and
 * allocate typed arrays of the requested size.
 */
package com.baidu.cloudenterprise.preview.video.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoDurationMetasCreator implements Parcelable.Creator<VideoDurationMetas> {

    @Override
    public VideoDurationMetas createFromParcel(final Parcel source) {
        return new VideoDurationMetas(source);
    }

    @Override
    public VideoDurationMetas[] newArray(final int size) {
        return new VideoDurationMetas[size];
    }
}
