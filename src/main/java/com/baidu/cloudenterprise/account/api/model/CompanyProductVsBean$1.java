/*
 * Creator used by Parcel to rebuild a CompanyProductVsBean through its parcel constructor and to
 * allocate empty typed arrays.
 */
package com.baidu.cloudenterprise.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CompanyProductVsBean$1 implements Parcelable.Creator<CompanyProductVsBean> {
    
    public CompanyProductVsBean createFromParcel(Parcel source) {
        return (new CompanyProductVsBean(source));
    }

    public CompanyProductVsBean[] newArray(int size) {
        return (new CompanyProductVsBean[size]);
    }
}
