/*
 * Rebuilds QuickSettingConfig objects from a Parcel: the raw-typed Creator methods delegate to
 * typed helpers that call the Parcel constructor or allocate an empty array.
 */
package com.baidu.cloudenterprise.base.storge.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements the raw Creator type, so the interface methods return Object and Object[].
 */
final class QuickSettingConfigCreator implements Parcelable.Creator {
    /** 创建该类的实例。 */
    @Override
    public Object createFromParcel(Parcel in) {
        return this.createConfig(in);
    }

    /** 创建该类的实例数组。 */
    @Override
    public Object[] newArray(int size) {
        return this.newConfigArray(size);
    }

    /** 创建该类的实例数组。 */
    public QuickSettingConfig[] newConfigArray(int size) {
        return new QuickSettingConfig[size];
    }

    /** 创建该类的实例。 */
    public QuickSettingConfig createConfig(Parcel source) {
        return new QuickSettingConfig(source);
    }
}
