package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel factory for InviteMemberInfo: createFromParcel forwards to parseFromParcel, which calls
 * the InviteMemberInfo Parcel constructor. newArray forwards to newTypedArray, which returns an
 * array of the given size.
 */
final class InviteMemberInfoCreator implements Parcelable.Creator {
    @Override
    public InviteMemberInfo createFromParcel(Parcel source) {
        return parseFromParcel(source);
    }

    public InviteMemberInfo parseFromParcel(Parcel source) {
        return new InviteMemberInfo(source);
    }

    @Override
    public InviteMemberInfo[] newArray(int size) {
        return newTypedArray(size);
    }

    public InviteMemberInfo[] newTypedArray(int size) {
        return new InviteMemberInfo[size];
    }
}
