/*
 * Supplies the Parcelable factory behind GroupInfo.CREATOR, delegating reads to the parcel
 * constructor and allocating sized arrays.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupInfoCreator implements Parcelable.Creator<GroupInfo> {

    @Override
    public GroupInfo createFromParcel(Parcel in) {
        return new GroupInfo(in);
    }

    @Override
    public GroupInfo[] newArray(int size) {
        return new GroupInfo[size];
    }
}
