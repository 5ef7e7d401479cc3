/*
 * Parcel factory for MemberInfo: createFromParcel forwards to parseFromParcel, which calls the
 * MemberInfo Parcel constructor. newArray forwards to newTypedArray, which returns a MemberInfo
 * array of the given size.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MemberInfoCreator implements Parcelable.Creator {
    @Override
    public MemberInfo createFromParcel(Parcel source) {
        return parseFromParcel(source);
    }

    public MemberInfo parseFromParcel(Parcel source) {
        return new MemberInfo(source);
    }

    @Override
    public MemberInfo[] newArray(int size) {
        return newTypedArray(size);
    }

    public MemberInfo[] newTypedArray(int size) {
        return new MemberInfo[size];
    }
}
