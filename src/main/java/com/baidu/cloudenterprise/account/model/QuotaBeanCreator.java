/*
 * Parcelable creator for QuotaBean objects. The untyped createFromParcel and newArray overrides
 * delegate to typed helpers, which call the QuotaBean(Parcel) constructor or allocate a QuotaBean
 * array of the requested size.
 */
package com.baidu.cloudenterprise.account.model;

import android.os.Parcel;
import android.os.Parcelable;

final class QuotaBeanCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createQuotaBean(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newQuotaBeanArray(size);
    }

    public QuotaBean[] newQuotaBeanArray(int size) {
        return new QuotaBean[size];
    }

    public QuotaBean createQuotaBean(Parcel source) {
        return new QuotaBean(source);
    }
}
