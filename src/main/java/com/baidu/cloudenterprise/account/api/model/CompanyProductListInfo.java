/*
 * Groups two product configurations, one from the JSON key "self" and one from "normal". The pair
 * is parcelled by nesting each CompanyProductInfo with writeParcelable, so each inner object
 * carries its own class name and fields.
 */
package com.baidu.cloudenterprise.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CompanyProductListInfo implements Parcelable {

    private static final String TAG = "CompanyProductVsBean";
    /**
     * 自用套餐
     */
    @SerializedName("self")
    public CompanyProductInfo mSelf;
    /**
     * 商用套餐
     */
    @SerializedName("normal")
    public CompanyProductInfo mNormal;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads mSelf before mNormal, matching the write order. The class loader of CompanyProductInfo
     * is passed so the nested CREATOR can be resolved. If a null was written, readParcelable
     * returns null.
     */
    public CompanyProductListInfo(Parcel in) {
        this.mSelf = in.readParcelable(CompanyProductInfo.class
                .getClassLoader());
        this.mNormal = in.readParcelable(CompanyProductInfo.class
                .getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either field may be null if its key was missing from the JSON. writeParcelable records a
        // null marker for it instead of failing.
        dest.writeParcelable(mSelf, flags);
        dest.writeParcelable(mNormal, flags);
    }

    public static final Parcelable.Creator<CompanyProductListInfo> CREATOR = new Parcelable.Creator<CompanyProductListInfo>() {
        @Override
        public CompanyProductListInfo createFromParcel(Parcel p) {
            return new CompanyProductListInfo(p);
        }

        @Override
        public CompanyProductListInfo[] newArray(int size) {
            return new CompanyProductListInfo[size];
        }
    };
}
