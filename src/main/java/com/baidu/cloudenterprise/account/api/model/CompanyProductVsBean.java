/*
 * Pairs two CompanyProductConfBean values, read from the JSON keys self and normal, and parcels
 * them as nested Parcelables.
 */
package com.baidu.cloudenterprise.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CompanyProductVsBean implements Parcelable {
    
    private static final String TAG = "CompanyProductVsBean";
    
    public static final Parcelable.Creator<CompanyProductVsBean> CREATOR = new CompanyProductVsBean$1();
    
    @SerializedName("self")
    public CompanyProductConfBean mSelf;
    @SerializedName("normal")
    public CompanyProductConfBean mNormal;

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads mSelf and then mNormal, matching the write order, with CompanyProductConfBean's class
     * loader. Either can come back null, because writeParcelable accepts null.
     */
    public CompanyProductVsBean(Parcel source){
        mSelf = source.readParcelable(CompanyProductConfBean.class.getClassLoader());
        mNormal = source.readParcelable(CompanyProductConfBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSelf, flags);
        dest.writeParcelable(mNormal, flags);
    }
}
