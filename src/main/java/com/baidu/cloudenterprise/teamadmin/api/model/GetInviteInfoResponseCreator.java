/*
 * Rebuilds GetInviteInfoResponse objects from a Parcel and allocates typed arrays for them. The
 * overridden Creator methods only forward to parseFromParcel and newTypedArray, which do the work.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GetInviteInfoResponseCreator implements Parcelable.Creator {
    @Override
    public GetInviteInfoResponse createFromParcel(Parcel source) {
        return parseFromParcel(source);
    }

    public GetInviteInfoResponse parseFromParcel(Parcel source) {
        return new GetInviteInfoResponse(source);
    }

    @Override
    public GetInviteInfoResponse[] newArray(int size) {
        return newTypedArray(size);
    }

    public GetInviteInfoResponse[] newTypedArray(int size) {
        // Every entry starts as null.
        return new GetInviteInfoResponse[size];
    }
}
