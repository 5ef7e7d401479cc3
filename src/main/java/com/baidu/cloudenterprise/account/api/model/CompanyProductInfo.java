/*
 * Holds one product configuration entry that Gson fills from the server's JSON through the
 * SerializedName keys, and lets it be passed between Android components as a Parcelable.
 * writeToParcel writes all twelve fields and the Parcel constructor reads them back in the same
 * order, so the two must stay in step. CREATOR is what the framework calls to rebuild instances.
 * Only quota, person count, product name, speedup and picsearch have getters; the other fields
 * reach other code only through the parcel round trip.
 */
package com.baidu.cloudenterprise.account.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 后台返回给手机端的产品相关配置信息
 */
public class CompanyProductInfo implements Parcelable{
    private static final String TAG = "DeadlineListItemBean";
    /**
     * 产品id
     */
    @SerializedName("product_id")
    private String mProductId;
    /**
     * 此服务拥有的配额
     */
    @SerializedName("quota")
    private long mQuota;
    /**
     * 此服务拥有的人数
     */
    @SerializedName("person_num")
    private int mPersonNum;
    /**
     * 产品名称
     */
    @SerializedName("product_name")
    private String mProductName;
    /**
     * 产品状态
     */
    @SerializedName("status")
    private int mStatus;
    /**
     * 持续时长
     */
    @SerializedName("duration")
    private long mDuration;
    /**
     * 产品价格
     */
    @SerializedName("price")
    private long mPrice;
    /**
     * 产品描述
     */
    @SerializedName("description")
    private String mDescription;
    
    /**
     * 此服务是否已购买
     */
    @SerializedName("is_buy")
    private int mIsBuy;
    
    /**
     * 此服务的传输加速
     */
    @SerializedName("speedup")
    private int mSpeedUp;
    
    /**
     * 此服务的图搜
     */
    @SerializedName("picsearch")
    private int mPicSearch;
    
    /**
     * 开始提醒时间
     */
    @SerializedName("start_remind_time")
    private long mStartRemindTime;

    /**
     * 获取配额
     *
     * @return the quota
     */
    public long getQuota() {
        return mQuota;
    }
    
    /**
     * 获取人数
     *
     * @return the mPersonNum
     */
    public int getPersonNum() {
        return mPersonNum;
    }
    
    /**
     * 获取产品名称
     *
     * @return the mProductName
     */
    public String getProductName() {
        return mProductName;
    }

    /**
     * 获取当前套餐是否拥有传输加速的功能
     */
    public int getSpeedUp() {
        return mSpeedUp;
    }
    
    /**
     * 获取当前套餐是否拥有图搜的功能
     */
    public int getPicSearch() {
        return mPicSearch;
    }
    
    /**
     * Returns 0 because the parcel holds only strings and numbers and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order and types that writeToParcel writes them. Parcels carry no
     * field names, so moving or retyping one read shifts every later value. For example, reading
     * mPersonNum with readLong would take its int together with the start of the next string's
     * data. A null string written by writeString comes back as null here.
     */
    public CompanyProductInfo(Parcel in) {
        this.mProductId = in.readString();
        this.mQuota = in.readLong();
        this.mPersonNum = in.readInt();
        this.mProductName = in.readString();
        this.mStatus = in.readInt();
        this.mDuration = in.readLong();
        this.mPrice = in.readLong();
        this.mDescription = in.readString();
        this.mIsBuy = in.readInt();
        this.mSpeedUp = in.readInt();
        this.mPicSearch = in.readInt();
        this.mStartRemindTime = in.readLong();
    }
    
    /**
     * Writes every field, including those without getters, so a rebuilt copy keeps status,
     * duration, price, description, purchase flag and remind time. Any new field must be added
     * here and in the constructor at the same position.
     */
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
    
    /**
     * The Parcelable framework finds this public static field by the name CREATOR and uses it to
     * rebuild single instances and typed arrays.
     */
    public static final Parcelable.Creator<CompanyProductInfo> CREATOR = new Parcelable.Creator<CompanyProductInfo>() {
        @Override
        public CompanyProductInfo createFromParcel(Parcel p) {
            return new CompanyProductInfo(p);
        }

        @Override
        public CompanyProductInfo[] newArray(int size) {
            return new CompanyProductInfo[size];
        }
    };
}
