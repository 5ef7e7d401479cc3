/*
 * Parcel factory for GroupBean: createFromParcel forwards to parseFromParcel, which calls the
 * GroupBean Parcel constructor. newArray forwards to newTypedArray, which returns a GroupBean
 * array of the given size.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupBeanCreator implements Parcelable.Creator {
    @Override
    public GroupBean createFromParcel(Parcel source) {
        return parseFromParcel(source);
    }

    public GroupBean parseFromParcel(Parcel source) {
        return new GroupBean(source);
    }

    @Override
    public GroupBean[] newArray(int size) {
        return newTypedArray(size);
    }

    public GroupBean[] newTypedArray(int size) {
        return new GroupBean[size];
    }
}
