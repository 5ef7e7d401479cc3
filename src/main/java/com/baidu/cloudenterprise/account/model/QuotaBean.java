/*
 * Holds one quota reply: Gson fills the three fields from the JSON keys total, used and
 * is_company. The Parcel constructor and writeToParcel carry the same fields across processes.
 */
package com.baidu.cloudenterprise.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A quota reply of enterprise/company/getquota: the company's or one member's space in bytes.
 */
public class QuotaBean implements Parcelable {

    public static final Parcelable.Creator CREATOR = new QuotaBeanCreator();

    @SerializedName("total")
    private long mTotal;

    @SerializedName("used")
    private long mUsed;

    @SerializedName("is_company")
    private int mIsCompany;

    /**
     * Reads in the order writeToParcel writes: total, used, then the company flag. Changing one
     * order without the other mixes up the values.
     */
    public QuotaBean(Parcel source) {
        mTotal = source.readLong();
        mUsed = source.readLong();
        mIsCompany = source.readInt();
    }

    public long getTotal() {
        return mTotal;
    }

    public long getUsed() {
        return mUsed;
    }

    /**
     * For example, total 100 and used 30 give 70. The result is negative if used exceeds total.
     */
    public long getAvailableSize() {
        return mTotal - mUsed;
    }

    /**
     * Only the value 1 counts as the company's quota; any other value means one member's.
     */
    public boolean isCompanyQuota() {
        return mIsCompany == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTotal);
        dest.writeLong(mUsed);
        dest.writeInt(mIsCompany);
    }
}
