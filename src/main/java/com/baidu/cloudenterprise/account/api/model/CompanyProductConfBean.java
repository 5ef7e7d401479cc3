/*
 * Holds one product configuration: Gson fills it from the JSON keys given in the SerializedName
 * annotations, and it travels between components as a Parcelable. Only quota, person count,
 * product name, speed-up and picture-search have getters; the other fields are only carried
 * through parcelling. The parcel constructor and writeToParcel must agree field for field.
 */
package com.baidu.cloudenterprise.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CompanyProductConfBean implements Parcelable {

    private static final String TAG = "DeadlineListItemBean";

    public static final Parcelable.Creator<CompanyProductConfBean> CREATOR = new CompanyProductConfBean$1();

    @SerializedName("product_id")
    private String mProductId;
    @SerializedName("quota")
    private long mQuota;
    @SerializedName("person_num")
    private int mPersonNum;
    @SerializedName("product_name")
    private String mProductName;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("duration")
    private long mDuration;
    @SerializedName("price")
    private long mPrice;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("is_buy")
    private int mIsBuy;
    @SerializedName("speedup")
    private int mSpeedUp;
    @SerializedName("picsearch")
    private int mPicSearch;
    @SerializedName("start_remind_time")
    private long mStartRemindTime;

    public long getQuota() {
        return mQuota;
    }

    public int getPersonNum() {
        return mPersonNum;
    }

    public String getProductName() {
        return mProductName;
    }

    public int getSpeedUp() {
        return mSpeedUp;
    }

    public int getPicSearch() {
        return mPicSearch;
    }

    /**
     * Reads the twelve fields in the same order and with the same types that writeToParcel writes
     * them. Adding, removing or reordering a field on one side only shifts every later read, so
     * quota could end up holding duration, for example.
     */
    public CompanyProductConfBean(Parcel source) {
        mProductId = source.readString();
        mQuota = source.readLong();
        mPersonNum = source.readInt();
        mProductName = source.readString();
        mStatus = source.readInt();
        mDuration = source.readLong();
        mPrice = source.readLong();
        mDescription = source.readString();
        mIsBuy = source.readInt();
        mSpeedUp = source.readInt();
        mPicSearch = source.readInt();
        mStartRemindTime = source.readLong();
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProductId);
        dest.writeLong(mQuota);
        dest.writeInt(mPersonNum);
        dest.writeString(mProductName);
        dest.writeInt(mStatus);
        dest.writeLong(mDuration);
        dest.writeLong(mPrice);
        dest.writeString(mDescription);
        dest.writeInt(mIsBuy);
        dest.writeInt(mSpeedUp);
        dest.writeInt(mPicSearch);
        dest.writeLong(mStartRemindTime);
    }
}
