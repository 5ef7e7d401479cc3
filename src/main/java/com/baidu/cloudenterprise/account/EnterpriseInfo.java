/*
 * Holds the company account details used for status and deadline checks. They are filled either
 * from a database cursor row or from the server bean. Only loadFromBean sets remindDay and
 * extraProduct; after loadFromCursor alone those fields keep whatever they held before.
 * computeStatus folds the buy and trial flags into a single code.
 */
package com.baidu.cloudenterprise.account;

import android.database.Cursor;

import com.baidu.cloudenterprise.account.api.model.EnterpriseInfoBean;
import com.baidu.cloudenterprise.account.api.model.ExtraProductInfo;

public class EnterpriseInfo {

    private String companyName; // 公司名

    private int userCount; // 公司总人数

    private long startTime; // 开始时间

    private long endTime; // 到期时间

    private int buyStatus = 0; // 购买状态

    private String creatorName; // 创建者用户名

    private String phone; // 手机号

    private String serviceName; // 服务名称

    private int trialStatus = 0; // 试用状态

    /**
     * Stays -1 until loadFromBean sets it.
     */
    private int remindDay = -1; // 提醒天数

    private ExtraProductInfo extraProduct; // 赠送和试用

    private int userQuotaGb; // 用户配额

    private long creatorId; // 创建者id

    public String getCompanyName() {
        return companyName;
    }

    public int getUserCount() {
        return userCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getBuyStatus() {
        return buyStatus;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getPhone() {
        return phone;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getRemindDay() {
        return remindDay;
    }

    public ExtraProductInfo getExtraProduct() {
        return extraProduct;
    }

    public int getUserQuotaGb() {
        return userQuotaGb;
    }

    public void setUserQuotaGb(int userQuotaGb) {
        this.userQuotaGb = userQuotaGb;
    }

    public long getCreatorId() {
        return creatorId;
    }

    /**
     * 获取当前账户的状态
     *
     * @return 2-已购买且非试用；1-已购买且试用；0-其他
     */
    public int computeStatus() {
        // For example, buyStatus 1 with trialStatus 0 gives 2, and buyStatus 1 with trialStatus 1
        // gives 1. A buyStatus of 0 gives 0 whatever the trial flag is.
        if (buyStatus >= 1 && trialStatus != 1) {
            return 2;
        } else if (buyStatus >= 1 && trialStatus == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * 从Cursor加载信息
     *
     * @param cursor
     */
    public void loadFromCursor(Cursor cursor) {
        // Columns are read by fixed index, so the query's column order must match these positions
        // exactly.
        companyName = cursor.getString(2);
        userCount = cursor.getInt(25);
        startTime = cursor.getLong(12);
        endTime = cursor.getLong(13);
        creatorId = cursor.getLong(23);
        creatorName = cursor.getString(26);
        phone = cursor.getString(8);
        buyStatus = cursor.getInt(10);
        serviceName = cursor.getString(28);
        trialStatus = cursor.getInt(9);
        // The quota in bytes becomes whole GB through long division, truncating any fraction; for
        // example, 5368709120 gives 5. The int divisor 1073741824 fits without overflow.
        userQuotaGb = (int) (cursor.getLong(24) / (1024 * 1024 * 1024));
    }

    /**
     * 从结构化的bean中加载信息
     *
     * @param enterpriseInfo
     */
    public void loadFromBean(EnterpriseInfoBean enterpriseInfo) {
        companyName = enterpriseInfo.mCompanyName;
        userCount = enterpriseInfo.mUserCount;
        startTime = enterpriseInfo.mStartTime;
        endTime = enterpriseInfo.mEndTime;
        creatorId = enterpriseInfo.mCreateUk;
        creatorName = enterpriseInfo.mCreateUname;
        phone = enterpriseInfo.mPhone;
        buyStatus = enterpriseInfo.mIsBuy;
        serviceName = enterpriseInfo.mServiceName;
        trialStatus = enterpriseInfo.mIsTrial;
        remindDay = enterpriseInfo.mRemindDay;
        extraProduct = enterpriseInfo.mExtraProduct;
        // Same byte-to-GB truncation as the cursor path.
        userQuotaGb = (int) (enterpriseInfo.mCompanyUserQuota / (1024 * 1024 * 1024));
    }
}
