/*
 * Plain Gson-filled holder for the "extra_product" object of an enterprise record: its name, start
 * and end times, remind setting and purchase flag.
 */
package com.baidu.cloudenterprise.account.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON key "product_name" is stored in mServiceName. Fields left out of the JSON stay 0 or
 * null.
 */
public class ExtraProductInfo {
    private static final String TAG = "ExtraProductInfo";
    /**
     * 套餐名称
     */
    @SerializedName("product_name")
    public String mServiceName;

    /**
     * 开始时间
     */
    @SerializedName("start_time")
    public long mStartTime;
    /**
     * 结束时间
     */
    @SerializedName("end_time")
    public long mEndTime;

    /**
     * 过期时间提醒
     */
    @SerializedName("remind_day")
    public int mRemindDay;

    /**
     * 是否购买
     */
    @SerializedName("is_buy")
    public int mIsBuy;
}
