/*
 * Parcel factory for UserBean: createFromParcel forwards to parseFromParcel, which calls the
 * UserBean Parcel constructor. newArray forwards to newTypedArray, which returns a UserBean array
 * of the given size.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserBeanCreator implements Parcelable.Creator {
    @Override
    public UserBean createFromParcel(Parcel source) {
        return parseFromParcel(source);
    }

    public UserBean parseFromParcel(Parcel source) {
        return new UserBean(source);
    }

    @Override
    public UserBean[] newArray(int size) {
        return newTypedArray(size);
    }

    public UserBean[] newTypedArray(int size) {
        return new UserBean[size];
    }
}
