/*
 * Creator used by Parcel to rebuild a CompanyProductConfBean through its parcel constructor and to
 * allocate empty typed arrays.
 */
package com.baidu.cloudenterprise.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CompanyProductConfBean$1 implements Parcelable.Creator<CompanyProductConfBean> {
   
    public CompanyProductConfBean createFromParcel(Parcel source) {
        return (new CompanyProductConfBean(source));
    }

    public CompanyProductConfBean[] newArray(int size) {
        return (new CompanyProductConfBean[size]);
    }
}
