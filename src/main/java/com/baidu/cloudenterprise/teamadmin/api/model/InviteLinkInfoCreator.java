/*
 * Parcel factory for InviteLinkInfo: createFromParcel forwards to parseFromParcel, which calls the
 * InviteLinkInfo Parcel constructor. newArray forwards to newTypedArray, which returns an array of
 * the given size.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class InviteLinkInfoCreator implements Parcelable.Creator {
    @Override
    public InviteLinkInfo createFromParcel(Parcel source) {
        return parseFromParcel(source);
    }

    public InviteLinkInfo parseFromParcel(Parcel source) {
        return new InviteLinkInfo(source);
    }

    @Override
    public InviteLinkInfo[] newArray(int size) {
        return newTypedArray(size);
    }

    public InviteLinkInfo[] newTypedArray(int size) {
        return new InviteLinkInfo[size];
    }
}
